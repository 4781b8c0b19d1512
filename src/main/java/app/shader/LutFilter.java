/*
 * Recolors a texture through a 2D lookup-table image that stores a color cube as a grid of blue
 * tiles, each tile a red-by-green square. The fragment stage un-premultiplies the source and finds
 * the two blue tiles around the color. It reads four neighbouring table texels in each tile,
 * interpolates bilinearly in red and green, then linearly in blue, and blends the result with the
 * source by u_intensity. The setters supply the table geometry, the intensity and two textures on
 * separate units, and cache each uniform location.
 */
package app.shader;

import android.opengl.GLES20;
import ly.img.android.opengl.canvas.GlFragmentShader;
import ly.img.android.opengl.canvas.GlProgram;
import ly.img.android.opengl.canvas.GlShader;
import texture.GlTexture;

/**
 * Apply a Lut table to the source image.
 * Lut means Look UP Table and is a simple photo filter.
 * In a lut image all colors used to acces a pixel of the table as co-ordination
 * in the lut image and the acessed pixel need to be the same color as the photo
 * where are aplied. So the lut acts a function y=f(x) but only more dimensional.
 *
 * This shader is not ready for resolution that not have a power of two value.
 */
public abstract class LutFilter extends GlProgram {
    /**
     * Each location stays -1 until its setter first calls p, and forgetUniformLocations sets it
     * back to -1.
     */
    private int hTileCountLocation = -1;
    private int intensityLocation = -1;
    private int texResLocation = -1;
    private int imageLocation = -1;
    private int lutTextureLocation = -1;
    private int vTileCountLocation = -1;

    
    /**
     * Example for a 512-pixel table of 8×8 tiles: the ranges are floor(512/8-1) = 63 for red and
     * green and floor(8*8-1) = 63 for blue, and each tile is 64 pixels wide. A source of (0.5,
     * 0.25, 1.0) scales to (31.5, 15.75, 63), giving floor (31, 15, 63) and ceil (32, 16, 63).
     * Blue 63 lands in tile row 63/8 = 7, column 63-56 = 7, which is pixel (448, 448). The first
     * read is therefore texel (479, 463), sampled at its centre (479.5/512, 463.5/512), and the
     * fractions (0.5, 0.75, 0) weight the reads.
     */
    public LutFilter() {
        super(
                new GlShader(
                        "" +
                                "attribute vec4 a_position;\n" +
                                "attribute vec4 a_texCoord;\n" +
                                "\n" +
                                "varying highp vec2 v_texCoord;\n" +
                                "\n" +
                                "void main() {\n" +
                                "    gl_Position = a_position;\n" +
                                "    v_texCoord = a_texCoord.xy;\n" +
                                "}"
                ),

                new GlFragmentShader(
                        "" +
                "precision mediump float; // highp recommended because otherwise the values can beyond the range.\n" +
                "\n" +
                "// Input Image #INPUT_TYPE is replaced with the input image type. ex. sampler2D or samplerExternalOES\n" +
                "uniform #INPUT_TYPE u_image;\n" +
                "\n" +
                "// Lut-Texture with config MIN_FILTER and MAG_FILTER: GL_NEAREST, WRAP_S and WRAP_T: CLAMP_TO_EDGE, MIPMAP: NO!!!\n" +
                "uniform sampler2D u_lutTexture;\n" +
                "\n" +
                "uniform float u_texRes;     // Texture-Resolution, must be power of 2: 64, 128, 256, 512, 1024, 2048, 4096\n" +
                "uniform float u_hTileCount; // Horizontal Blue Tiles\n" +
                "uniform float u_vTileCount; // Vertical Blue Tiles\n" +
                "uniform float u_intensity;  // Internsity of the mapped color range(0.0 - 1.0). (Values over 1.0 are possible and do intense the color differenz it's a nice effect.)\n" +
                "\n" +
                "varying vec2 v_texCoord;\n" +
                "\n" +
                "const float EPSILON = 0.000001;\n" +
                "\n" +
                "// Try to get the exact pixel of the lut map image\n" +
                "vec3 lutColor(int texPosX, int texPosY) {\n" +
                "    return texture2D(u_lutTexture, (0.5 / u_texRes) + vec2(float(texPosX), float(texPosY)) / u_texRes).rgb;\n" +
                "}\n" +
                "\n" +
                "vec3 bilinearInterpolate(vec3 cRfGf, vec3 cRfGc, vec3 cRcGf, vec3 cRcGc, float redFract, float greenFract) {\n" +
                "    return mix(mix(cRfGf, cRcGf, redFract), mix(cRfGc, cRcGc, redFract), greenFract);\n" +
                "}\n" +
                "\n" +
                "void main() {\n" +
                "    vec4 inputColor = clamp(texture2D(u_image, v_texCoord), 0.0, 1.0);\n" +
                "\n" +
                "    // Revert premultiplied alpha\n" +
                "    vec3 sourceColor = vec3(inputColor.rgb / max(inputColor.a, EPSILON));\n" +
                "\n" +
                "    //float rRange = floor(u_texRes / u_hTileCount - 1.0);\n" +
                "    //float gRange = floor(u_texRes / u_vTileCount - 1.0);\n" +
                "    //float bRange = floor(u_hTileCount * u_hTileCount - 1.0);\n" +
                "\n" +
                "    vec3 ranges;\n" +
                "    ranges.r = floor(u_texRes / u_hTileCount - 1.0);\n" +
                "    ranges.g = floor(u_texRes / u_vTileCount - 1.0);\n" +
                "    ranges.b = floor(u_hTileCount * u_vTileCount - 1.0);\n" +
                "\n" +
                "    ivec3 floorColor = ivec3(sourceColor * ranges);\n" +
                "    ivec3 ceilColor  = ivec3(ceil(sourceColor * ranges));\n" +
                "\n" +
                "    ivec2 tileCount = ivec2(u_hTileCount, u_vTileCount);\n" +
                "\n" +
                "    ivec2 tileFloor; // Blue tile index\n" +
                "    tileFloor.y = floorColor.b / tileCount.x;\n" +
                "    tileFloor.x = floorColor.b - (tileFloor.y * tileCount.x);\n" +
                "\n" +
                "    ivec2 tileCeil; // Blue tile index\n" +
                "    tileCeil.y = ceilColor.b / tileCount.x;\n" +
                "    tileCeil.x = ceilColor.b - (tileCeil.y * tileCount.x);\n" +
                "\n" +
                "    // Map tile index to tile pixel pos.\n" +
                "    tileFloor *= ivec2(u_texRes) / tileCount;\n" +
                "    tileCeil  *= ivec2(u_texRes) / tileCount;\n" +
                "\n" +
                "    vec3 lutPrecisionFracts = fract(sourceColor * ranges);\n" +
                "\n" +
                "    // Interpolate between red and green\n" +
                "    vec3 lutColorFB = bilinearInterpolate(\n" +
                "        lutColor(tileFloor.x + floorColor.r, tileFloor.y + floorColor.g),\n" +
                "        lutColor(tileFloor.x + floorColor.r, tileFloor.y + ceilColor.g),\n" +
                "        lutColor(tileFloor.x + ceilColor.r,  tileFloor.y + floorColor.g),\n" +
                "        lutColor(tileFloor.x + ceilColor.r,  tileFloor.y + ceilColor.g),\n" +
                "        lutPrecisionFracts.r,\n" +
                "        lutPrecisionFracts.g\n" +
                "    );\n" +
                "    vec3 lutColorCB = bilinearInterpolate(\n" +
                "        lutColor(tileCeil.x + floorColor.r, tileCeil.y + floorColor.g),\n" +
                "        lutColor(tileCeil.x + floorColor.r, tileCeil.y + ceilColor.g),\n" +
                "        lutColor(tileCeil.x + ceilColor.r,  tileCeil.y + floorColor.g),\n" +
                "        lutColor(tileCeil.x + ceilColor.r,  tileCeil.y + ceilColor.g),\n" +
                "        lutPrecisionFracts.r,\n" +
                "        lutPrecisionFracts.g\n" +
                "    );\n" +
                "\n" +
                "    // Interpolate between the blue values\n" +
                "    vec3 interpolation = mix(lutColorFB, lutColorCB, lutPrecisionFracts.b);\n" +
                "\n" +
                "    // Mix the intensity and do premultiplie alpha\n" +
                "    gl_FragColor = clamp(mix(inputColor, vec4(interpolation.rgb * inputColor.a, inputColor.a), u_intensity), 0.0, 1.0);\n" +
                "}"
                )
        );
    }

    /**
     * The source image goes on unit GL_TEXTURE0 through the texture's bindTexture.
     */
    public void bindImage(GlTexture sourceTexture) {
        if(imageLocation == -1)
            imageLocation = p("u_image");
        sourceTexture.bindTexture(imageLocation, GLES20.GL_TEXTURE0);
    }

    
    /**
     * At 0 the source comes back untouched, at 1 the fully mapped color, and values in between mix
     * linearly. For example, a red of 0.2 mapped to 0.6 gives 0.4 at intensity 0.5 with alpha 1.
     * Values above 1 push past the mapped color, and the final clamp holds results within 0..1.
     */
    public void setIntensity(float intensity) {
        if(intensityLocation == -1)
            intensityLocation = p("u_intensity");
        GLES20.glUniform1f(intensityLocation, intensity);
    }

    
    /**
     * The table goes on GL_TEXTURE1 so it does not share unit 0 with the source image bound by
     * bindImage.
     */
    public void bindLutTexture(GlTexture sourceTexture) {
        if(lutTextureLocation == -1)
            lutTextureLocation = p("u_lutTexture");
        sourceTexture.bindTexture(lutTextureLocation, GLES20.GL_TEXTURE1);
    }

    
    /**
     * Table edge length in pixels. It sets the channel ranges and also turns texel indices into
     * coordinates as (index + 0.5) / texRes. Both x and y are divided by it, so the shader treats
     * the table as square.
     */
    public void setTexRes(float texRes) {
        if(texResLocation == -1)
            texResLocation = p("u_texRes");
        GLES20.glUniform1f(texResLocation, texRes);
    }

    
    /**
     * Number of tile rows. It sets the green range, floor(texRes / vTileCount - 1), and together
     * with hTileCount the blue range, hTileCount * vTileCount - 1, so 8 and 8 give blue levels
     * 0..63.
     */
    public void setVTileCount(float vTileCount) {
        if(vTileCountLocation == -1)
            vTileCountLocation = p("u_vTileCount");
        GLES20.glUniform1f(vTileCountLocation, vTileCount);
    }

    /**
     * Resetting all six locations to -1 makes each setter call p again on its next use.
     */
    @Override
    
    public void forgetUniformLocations() {
        hTileCountLocation = imageLocation = intensityLocation = lutTextureLocation = texResLocation = vTileCountLocation = -1;
    }

    
    /**
     * Number of blue tiles per row. Blue index b maps to tile column b mod hTileCount and row b /
     * hTileCount. Pass a whole number: the tile arithmetic truncates it to an int, while the red
     * range uses it as a float.
     */
    public void setHTileCount(float hTileCount) {
        if(hTileCountLocation == -1)
            hTileCountLocation = p("u_hTileCount");
        GLES20.glUniform1f(hTileCountLocation, hTileCount);
    }
}
