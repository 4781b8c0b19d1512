package render

/**
 * The request an operation makes to the operation before it.
 */
interface SourceRequest {
    val requested: RenderRequest
}
