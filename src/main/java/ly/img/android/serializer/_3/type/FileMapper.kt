/*
 * Converts between nested maps of plain values (strings, numbers, booleans, lists, maps) and
 * objects by reflection, with PESDKFile as the entry type for readFrom and writeFrom. getReader
 * keeps one ObjectReader per class, and building a reader scans that class's public getters,
 * setters and fields once into name-keyed setter, getter and raw-getter tables, plus defaults read
 * from a freshly created instance. Reading creates an instance and feeds each map entry to the
 * matching setter, which converts it with readObject and recurses into the reader of the target
 * type. Writing walks the getter table, leaves out values equal to their default, and recurses
 * through the reader of each value's runtime class, so nested objects become nested maps and
 * arrays or lists become lists. parseUri separately turns a string into a Uri, trying app
 * resources before plain URI parsing.
 */
package ly.img.android.serializer._3.type

import android.net.Uri
import android.util.Log
import core.AppContext
import java.lang.reflect.InvocationTargetException
import java.lang.reflect.Method
import java.lang.reflect.Modifier
import java.util.Locale
import ly.img.android.pesdk.backend.decoder.Decoder
import ly.img.android.pesdk.utils.StackTraceUtils
import ly.img.android.serializer._3._0._0.PESDKFile
import kotlin.UninitializedPropertyAccessException

object FileMapper {
    private val mapper = ObjectMapper()
    /**
     * Cache of readers by class, so the reflection scan in each reader's init runs once per class
     * and later lookups reuse it.
     */
    private val reader: MutableMap<Class<*>, ObjectReader<*>> = mutableMapOf()

    @Suppress("UNCHECKED_CAST")
    fun <T> getReader(clazz: Class<T>): ObjectReader<T> {
        // getOrPut builds the reader only on the first request for a class, and the reader's
        // constructor runs its scan at that moment.
        return reader.getOrPut(clazz) { mapper.reader(clazz) } as ObjectReader<T>
    }

    /**
     * Read uri from resources or from external urls etc.
     * If @value is not formatted as an url, it will look it up in the resources first
     */
    fun parseUri(value: String): Uri {
        return if (!value.contains("://")) {
            val context = AppContext.get()
            val resources = context.resources
            // Lookup order is drawable, then raw, then no default type, so a name present as both
            // a drawable and a raw resource resolves to the drawable. getIdentifier returns 0 when
            // nothing matches.
            var resId = resources.getIdentifier(value, "drawable", context.packageName)
            if (resId == 0) resId = resources.getIdentifier(value, "raw", context.packageName)
            // With no default type, the type has to be part of the name itself, as in "raw/intro".
            if (resId == 0) resId = resources.getIdentifier(value, null, context.packageName)
            if (resId != 0) {
                Decoder.resourceToUri(resources, resId)
            } else {
                // Nothing matched, so the bare string is parsed as a URI without a scheme.
                Uri.parse(value)
            }
        } else {
            Uri.parse(value)
        }
    }

    fun readFrom(map: Map<String, Any?>): PESDKFile {
        // Entry point for loading: the cached PESDKFile reader turns the whole top-level map into
        // a PESDKFile.
        return getReader(PESDKFile::class.java).readObjectMap(map)
    }

    @Suppress("UNCHECKED_CAST")
    fun writeFrom(obj: PESDKFile): Map<String, Any?> {
        // For a non-null PESDKFile, writeObject takes its last branch and returns a MutableMap,
        // which is why the cast holds.
        return getReader(PESDKFile::class.java).writeObject(obj) as Map<String, Any?>
    }


    class ObjectMapper {
        /**
         * Builds a new reader on each call. The caching is done by FileMapper.getReader.
         */
        fun <T> reader(c: Class<T>): ObjectReader<T> {
            return ObjectReader(c)
        }
    }

    class ObjectReader<T>(private val c: Class<T>) {
        companion object {
            /**
             * Public methods with these names turn a raw value into an instance. readParsableTypes
             * tries them before any other conversion.
             */
            private val PARSE_METHODS = arrayOf("parse", "forValue", "parseRaw")
            /**
             * Lower-cased simple names of primitive and boxed number types, so "int" and "Integer"
             * both match. "integer" covers the boxed Integer, whose name differs from the
             * primitive's.
             */
            private val PRIMITIVE_NAMES = arrayListOf("boolean", "byte", "short", "long", "char", "int", "integer", "double", "float")
        }

        /**
         * Set by init when the class has a public method named parseRaw. readObject then hands raw
         * values to readRaw instead of expecting a map.
         */
        private var hasParser: Boolean = false
        /**
         * Set by init when the class has a writeRaw method. writeObject then delegates to
         * writeRaw.
         */
        private var hasWriter: Boolean = false

        /**
         * Label naming the value being converted. Setters update it before converting, and the
         * error messages in this reader quote it.
         */
        private var currentParseValueForErrors = "Unknown"

        /**
         * Converts a Number to the boxed type named by type, first checking it against the
         * inclusive range from..to. The defaults of plus and minus Double.MAX_VALUE let any finite
         * number through.
         */
        private fun convertNumberTo(value: Any?, type: Class<*>, from: Double = -Double.MAX_VALUE, to: Double = Double.MAX_VALUE): Any? {
            var typeName = type.simpleName.lowercase()
            return when {
                // A boolean target is returned as a cast of the value, before the null check and
                // without any range check.
                typeName == "boolean" -> {
                    value as Boolean
                }
                // The text "null" counts as a missing value, just like a real null.
                value == null || value.toString() == "null" -> {
                    null
                }

                // Example: with from = 0.0 and to = 1.0, a value of 1.2 fails here before any
                // conversion, and the message quotes the current label.
                value is Number && (value.toDouble() < from || value.toDouble() > to) -> {
                    throw IllegalArgumentException("$currentParseValueForErrors = $value is outside the range $from to $to")
                }
                value is Number -> when (typeName) {
                    "int" -> {
                        // toInt truncates toward zero, so 2.9 becomes 2.
                        value.toInt()
                    }
                    "integer" -> {
                        value.toInt()
                    }
                    "double" -> {
                        value.toDouble()
                    }
                    "long" -> {
                        value.toLong()
                    }
                    "float" -> {
                        value.toFloat()
                    }
                    "short" -> {
                        value.toShort()
                    }
                    "byte" -> {
                        value.toByte()
                    }
                    "char" -> {
                        // The number is used as a character code, so 65 becomes 'A'.
                        Char(value.toInt())
                    }
                    else -> {
                        throw IllegalArgumentException("$currentParseValueForErrors has a not supported Type $typeName")
                    }
                }
                value is Boolean -> {
                    throw IllegalArgumentException("Boolean given, but Number required")
                }
                else -> {
                    throw IllegalArgumentException("$currentParseValueForErrors is not a NumberType it's $value")
                }
            }
        }

        /**
         * Checks are tried in a fixed order: parse methods, null, primitive arrays, object arrays,
         * List (rejected), enums, values already of the target type, numbers, and finally a nested
         * reader. Moving a branch changes which one wins for a type that fits several of them.
         */
        private fun readObject(raw: Any?, c: Class<*>): Any? {
            val resultByParser = readParsableTypes(raw, c)
            return if (resultByParser != null) {
                resultByParser
            } else if (raw == null) {
                null
            } else if (c.isArray && c.componentType.isPrimitive) {
                readPrimaryArray(raw, c)
            } else if (c.isArray) {
                readObjectArray(raw, c)
            } else if (List::class.java.isAssignableFrom(c)) {
                throw RuntimeException("List<> type is unsupported, use Array instead. readObject: $raw, $c")
            } else if (c.isEnum) {
                // Enum names are matched after upper-casing and mapping "-" and "/" to "_", so
                // "top-left" finds TOP_LEFT.
                val constantName = raw.toString().uppercase()
                    .replace("-", "_")
                    .replace("/", "_")
                c.enumConstants.firstOrNull {
                    (it as Enum<*>).name == constantName
                } ?: throw IllegalArgumentException("No enum constant ${c.canonicalName}.$constantName")
            } else if (c.isAssignableFrom(raw.javaClass)) {
                raw
            } else if (PRIMITIVE_NAMES.contains(c.simpleName.lowercase())) {
                convertNumberTo(raw, c)
            } else {
                // The target type's own cached reader does the nested conversion. A map becomes a
                // new instance filled through readObjectMap.
                getReader(c).let {
                    if (it.hasParser) {
                        it.readRaw(raw)
                    } else if (raw is Map<*, *>) {
                        @Suppress("UNCHECKED_CAST")
                        it.readObjectMap(raw as Map<String, Any?>)
                    } else {
                        Log.e("ImglyConfigLoader", "${currentParseValueForErrors} = $raw not convertible to $c, mapper not match.")
                        // A value that is neither a map nor handled by a raw parser is logged and
                        // becomes null instead of throwing.
                        null
                    }
                }
            }
        }

        private fun readObjectArray(raw: Any?, c: Class<*>): Array<Any?> {
            // The raw value has to be an ArrayList, which is the list type the input maps are
            // expected to contain.
            val list = raw as ArrayList<*>
            (c.componentType ?: throw RuntimeException("Configuration try to read Array without componentType $raw"))
                .let { arrayType ->
                    // The array is created with the component type, so it can be assigned to typed array properties
                    @Suppress("UNCHECKED_CAST")
                    val array = java.lang.reflect.Array.newInstance(arrayType, list.size) as Array<Any?>
                    for (index in list.indices) {
                        // The label names the index, so an error on a bad element points to its
                        // position.
                        currentParseValueForErrors = "A Array Value at index $index in ${this.c} of type $c"
                        // A null element stays null. The others are converted with the array's
                        // component type.
                        array[index] = list[index]?.let { readObject(it, arrayType) }
                    }
                    return array
                }
        }

        private fun readPrimaryArray(raw: Any?, c: Class<*>): Any {
            // Each element is cast straight to Number, or to Boolean for boolean arrays, so no
            // element may be null. Example: [1.5, 2] read as an IntArray gives [1, 2].
            val list = raw as ArrayList<*>
            (c.componentType ?: throw RuntimeException("${currentParseValueForErrors} try to read Array without componentType $raw"))
                .let { arrayType ->
                    return when (arrayType.name) {
                        "double" -> DoubleArray(list.size) {
                            (list[it] as Number).toDouble()
                        }
                        "int" -> IntArray(list.size) {
                            (list[it] as Number).toInt()
                        }
                        "byte" -> ByteArray(list.size) {
                            (list[it] as Number).toByte()
                        }
                        "char" -> CharArray(list.size) {
                            (list[it] as Number).toInt().toChar()
                        }
                        "long" -> LongArray(list.size) {
                            (list[it] as Number).toLong()
                        }
                        "boolean" -> BooleanArray(list.size) {
                            list[it] as Boolean
                        }
                        "float" -> FloatArray(list.size) {
                            (list[it] as Number).toFloat()
                        }
                        "short" -> ShortArray(list.size) {
                            (list[it] as Number).toShort()
                        }
                        else -> throw RuntimeException("${currentParseValueForErrors} can't convert native array of type: $c from value: $raw")
                    }
                }
        }

        /**
         * Per-property values read from a freshly constructed instance. writeObject leaves out
         * properties whose current value equals this default.
         */
        private val valueDefaultMap = mutableMapOf<String, Any?>()
        /**
         * Raw getters keyed by property name. They return the property's value without conversion
         * and are used for defaults, the default comparison and writeRaw.
         */
        private val valueRawGetMap = mutableMapOf<String, (T) -> Any?>()

        /**
         * Getters that produce the written form of a value: a string, a primitive, or a
         * recursively written map or list.
         */
        private val valueGetMap = mutableMapOf<String, (T) -> Any?>()
        /**
         * Setters that take a raw map value, convert it to the property type and store it.
         */
        private val valueSetMap = mutableMapOf<String, (T, Any?) -> Unit>()

        init {
            // Primitive, array and enum types are converted directly and need no accessor maps
            if (!PRIMITIVE_NAMES.contains(c.simpleName.lowercase()) && !c.isArray && !c.isPrimitive && !c.isEnum) {
                // The scan runs during construction, so a reader is ready as soon as getReader
                // returns it.
                init()
            }
        }

        @Suppress("UNCHECKED_CAST")
        fun init() {
            // Only public methods are scanned, inherited ones included, so Object's getClass is
            // seen as a getter named "class" and is later dropped because it has no setter.
            c.methods.forEach { m ->
                var name = m.name

                if (name == "parseRaw") hasParser = true
                if (name == "writeRaw") hasWriter = true

                val isSetter = name.startsWith("set")
                val isGetter = name.startsWith("get")
                if (isSetter || isGetter) {
                    // The "get" or "set" prefix is removed and the rest decapitalized, so setWidth
                    // and getWidth both map to the key "width".
                    name = name.substring(3).decapitalize(Locale.ROOT)
                }

                if ((isSetter || name == "parseRaw") &&
                    m.parameterTypes.size == 1
                ) {
                    val paramType = m.parameterTypes[0]
                    val typeName = paramType.simpleName.lowercase()
                    if (paramType.isPrimitive || PRIMITIVE_NAMES.contains(typeName)) {
                        // Null values are skipped, so the property keeps the value the new
                        // instance already had.
                        valueSetMap[name] = { instance, value ->
                            currentParseValueForErrors = "Primitive value $name in ${c}"
                            if (value != null) {

                                // With a NumberRange annotation a value out of range throws.
                                // Without one, conversion and call errors are printed and
                                // swallowed.
                                val annotation = m.getAnnotation(NumberRange::class.java)
                                if (annotation != null) {
                                    m.invoke(
                                        instance,
                                        convertNumberTo(value, paramType, annotation.from, annotation.to)
                                    )
                                } else {
                                    try {
                                        m.invoke(instance, convertNumberTo(value, paramType))
                                    } catch (ex: Exception) {
                                        ex.printStackTrace()
                                    }
                                }
                            }
                        }
                    } else if (String::class.java.isAssignableFrom(paramType)) {
                        // Any non-null value is stored as its toString form, so the number 3
                        // becomes "3".
                        valueSetMap[name] = { instance, value ->
                            currentParseValueForErrors = "String value $name in ${c}"
                            m.invoke(instance, value?.toString())
                        }
                    } else {
                        valueSetMap[name] = { instance, value ->
                            currentParseValueForErrors = "Value $name in ${c} of type $paramType"
                            val converted = readObject(value, paramType)
                            if (converted != null && !paramType.isAssignableFrom(converted.javaClass)) {
                                Log.e(
                                    "ImglyConfigLoader",
                                    "Converted value has type ${converted.javaClass.name} but require incopatible type ${paramType}"
                                )
                            } else {
                                m.invoke(instance, converted)
                            }
                        }
                    }
                } else if ((isGetter || name == "writeRaw") &&
                    m.parameterTypes.isEmpty()
                ) {
                    val returnType = m.returnType
                    val wAS = m.getAnnotation(WriteAsString::class.java) != null
                    // Every zero-argument getter gets a raw entry, whether or not it is later
                    // removed from valueGetMap.
                    valueRawGetMap[name] = {
                        m.invoke(it)
                    }
                    if (wAS) {
                        // With WriteAsString the value is written as its toString form, or null.
                        valueGetMap[name] = {
                            m.invoke(it)?.toString()
                        }
                    } else {
                        if (returnType.isPrimitive) {
                            valueGetMap[name] = {
                                m.invoke(it)
                            }
                        } else if (String::class.java.isAssignableFrom(returnType)) {
                            valueGetMap[name] = {
                                m.invoke(it)
                            }
                        } else {
                            // Non-primitive values are written with the reader of their runtime
                            // class, so a subclass is written with its own properties.
                            valueGetMap[name] = {
                                m.invoke(it)?.let {
                                    getReader(it::class.java as Class<Any>).writeObject(it)
                                }
                            }
                        }

                    }
                }
            }
            // Only names with both a getter and a setter survive in valueGetMap and valueSetMap,
            // except "parseRaw", which stays in valueSetMap for readRaw, so every written value
            // can also be read back. valueRawGetMap is not pruned, so
            // defaults and the "writeRaw" getter stay available.
            valueGetMap.filterKeys { !valueSetMap.contains(it) }
                .let { map ->
                    valueSetMap.filterKeys { !valueGetMap.contains(it) && it != "parseRaw" }
                        .let { map2 ->
                            (map.keys + map2.keys).forEach {
                                // Removes every key that has only one side. A matching parseRaw
                                // setter is kept because readRaw looks it up directly.
                                valueGetMap.remove(it)
                                valueSetMap.remove(it)
                            }
                        }
                }

            // Only public fields are seen. Static and final fields are skipped because they can't
            // be set per instance.
            c.fields.forEach { f ->
                if (Modifier.isStatic(f.modifiers) || Modifier.isFinal(f.modifiers)) return@forEach
                val name = f.name

                // A field that already has a getter or setter of the same name is left to those
                // methods.
                if (valueSetMap.containsKey(name) ||
                    valueGetMap.containsKey(name)
                ) {
                    // Skip Getter and Setter methods
                } else {
                    valueRawGetMap[name] = {
                        f.get(it)
                    }

                    val writeStringAsString = f.getAnnotation(WriteAsString::class.java) != null
                    val type = f.type
                    if (writeStringAsString) {
                        // With WriteAsString the field is written as its toString form. The
                        // !writeStringAsString checks below keep that getter from being replaced.
                        valueGetMap[name] = {
                            f.get(it).toString()
                        }
                    }
                    if (type.isPrimitive) {
                        // Unlike the method setters, a conversion error here is not caught and
                        // reaches the caller.
                        valueSetMap[name] = { instance, value ->
                            currentParseValueForErrors = "Primitive field value $name in ${c}"
                            if (value != null) {

                                val annotation = f.getAnnotation(NumberRange::class.java)
                                if (annotation != null) {
                                    f.set(instance, convertNumberTo(value, type, annotation.from, annotation.to))
                                } else {
                                    f.set(instance, convertNumberTo(value, type))
                                }
                            }
                        }
                        if (!writeStringAsString) {
                            valueGetMap[name] = {
                                f.get(it)
                            }
                        }
                    } else if (String::class.java.isAssignableFrom(type)) {
                        valueSetMap[name] = { instance, value ->
                            currentParseValueForErrors = "String value $name in ${c}"
                            f.set(instance, value?.toString())
                        }
                        if (!writeStringAsString) {
                            valueGetMap[name] = {
                                f.get(it)
                            }
                        }
                    } else {
                        // Boxed numbers, enums, arrays and nested objects all go through
                        // readObject with the field's declared type.
                        valueSetMap[name] = { instance, value ->
                            currentParseValueForErrors = "Value $name in ${c} of type $type"
                            f.set(instance, readObject(value, type))
                        }
                        if (!writeStringAsString) {
                            valueGetMap[name] = {
                                f.get(it)?.let {
                                    getReader(it::class.java as Class<Any>).writeObject(it)
                                }
                            }
                        }
                    }
                }

            }

            // Defaults are read only when the class can be instantiated directly.
            if (!Modifier.isAbstract(c.modifiers)) {
                valueRawGetMap.forEach { (key, value) ->
                    var name = key
                    if (name.startsWith("get")) {
                        name = name.substring(3).decapitalize(Locale.ROOT)
                    }

                    val annotations = mutableListOf<Annotation>()

                    c.methods.forEach { m ->
                        val methodName =
                            if (m.name.startsWith("get") || m.name.startsWith("set")) {
                                // A suffix after "$" is cut off, so a method named "getWidth$x"
                                // adds its annotations to "width".
                                m.name.substring(3).substringBefore("$").decapitalize(Locale.ROOT)
                            } else {
                                m.name
                            }
                        if (name == methodName) {
                            annotations.addAll(m.annotations)
                        }
                    }
                    c.fields.find { it.name == name }
                        ?.let { f ->
                            annotations.addAll(f.annotations)
                        }
                    // Properties annotated Required get no default, so writeObject always writes
                    // them.
                    if (annotations.find { it is Required } == null) {
                        val instance: T = try {
                            // Each property reads its default from its own new instance.
                            c.newInstance()
                        } catch (e: Exception) {
                            e.printStackTrace()
                            // If no instance can be created, init returns at once and the
                            // remaining properties get no defaults.
                            return
                        }
                        try {
                            // A lateinit property that has not been set throws
                            // UninitializedPropertyAccessException here. It is left without a
                            // default and so is always written when it has a value.
                            valueDefaultMap[name] = value.invoke(instance)
                        } catch (error: InvocationTargetException) {
                            // Failures with this exception type are expected and not printed
                            if (error.targetException.javaClass != UninitializedPropertyAccessException::class.java) {
                                error.printStackTrace()
                            }
                        }
                    }
                }
            }
        }

        @Suppress("UNCHECKED_CAST")
        fun readObjectMap(hashMap: Map<String, Any?>): T {
            var instance: Any? = null
            try {
                // getDeclaredMethod only sees methods declared on c itself. The call has no
                // receiver, so the method has to be static.
                instance = c.getDeclaredMethod("fromValue", Map::class.java).invoke(null, hashMap)
            } catch (e: NoSuchMethodException) {
                try {
                    instance = c.newInstance()
                    // Each map key is routed to setValue. Unknown keys are only logged.
                    hashMap.forEach { (id, value) ->
                        setValue(instance as T, id, value)
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                    // Any failure while building or filling the instance, including a NumberRange
                    // violation, is printed and turned into a RuntimeException without a message.
                    throw RuntimeException()
                }
            }
            return instance as T
        }

        /**
         * Returns the parsed instance, or null when the type has no parse method, the parser
         * itself returns null, or the parser throws.
         */
        fun readParsableTypes(raw: Any?, type: Class<*>): Any? {
            try {
                var method: Method? = null
                // Of several matching methods, the one declared on the most derived class wins, so
                // a subclass's parse overrides an inherited one.
                type.methods.forEach { m ->
                    if (m.name in PARSE_METHODS &&
                        (method == null || method!!.declaringClass.isAssignableFrom(m.declaringClass))
                    ) {
                        method = m
                    }
                }
                method?.let { m ->
                    m.parameterTypes[0].let { paramType ->
                        val param = if (paramType.isAssignableFrom(type) || raw == null || paramType.isInstance(raw)) {
                            raw
                        } else if (String::class.java.isAssignableFrom(paramType)) {
                            raw.toString()
                        } else {
                            null
                        }
                        return if (Modifier.isStatic(m.modifiers)) {
                            m.invoke(null, param)
                        } else {
                            // A non-static parser is called on a new instance, which it fills in,
                            // and that instance is the result.
                            val instance = type.newInstance()
                            m.invoke(instance, param)
                            instance
                        }
                    }
                }
            } catch (e: InvocationTargetException) {
                // Only errors thrown inside the parser are caught. Reflection errors such as a
                // missing constructor reach the caller.
                e.printStackTrace()
            }
            return null
        }

        fun readRaw(any: Any?): Any? {
            return if (any == null) {
                null
            } else {
                try {
                    // c is this reader's class, which the calling readObject got by its own
                    // runtime type.
                    c.newInstance().apply {
                        // parseRaw is invoked on a new instance. Failures are only logged, and the
                        // result is then null.
                        valueSetMap["parseRaw"]!!.invoke(this, any)
                    }
                } catch (e: Exception) {
                    Log.i("Tag", "${e.message} ${e.stackTrace}")
                    null
                }
            }
        }

        fun setValue(raw: T, id: String, value: Any?) {
            // invoke returns Unit for any found setter, so the log runs only when no setter exists
            // for the key.
            valueSetMap[id]?.invoke(raw, value)
                ?: Log.e("ImglyConfigLoader", "Configuration contains unsupported value $id in $raw: \n${StackTraceUtils.currentStackTrace()}")
        }

        @Suppress("UNCHECKED_CAST")
        fun writeObject(raw: Any?): Any? {
            // Branches are tested in order, so a class marked WriteAsString is written as a string
            // even when it also has writeRaw.
            return when {
                raw == null -> null
                String::class.java.isAssignableFrom(c) -> raw.toString()
                c.getAnnotation(WriteAsString::class.java) != null -> raw.toString()
                hasWriter -> writeRaw(raw as T?)
                // Each array element is written with the reader of its own runtime class, so a
                // primitive array becomes a list of boxed numbers.
                c.isArray -> (0 until java.lang.reflect.Array.getLength(raw)).map { java.lang.reflect.Array.get(raw, it) }.map {
                    if (it == null) {
                        null
                    } else {
                        getReader(it::class.java as Class<Any>).writeObject(it)
                    }
                }
                List::class.java.isAssignableFrom(c) -> (raw as List<*>).map {
                    if (it == null) {
                        null
                    } else {
                        getReader(it::class.java as Class<Any>).writeObject(it)
                    }
                }
                // Boxed numbers are normalized to their own type. For a boxed Boolean,
                // convertNumberTo returns it unchanged.
                PRIMITIVE_NAMES.contains(c.simpleName.lowercase()) -> {
                    convertNumberTo(raw, c)
                }
                c.isPrimitive -> {
                    raw
                }
                else -> {
                    val map = mutableMapOf<String, Any?>()
                    valueGetMap.forEach { (name, getter) ->
                        // Values equal to the default of a new instance are not written
                        if (valueDefaultMap.containsKey(name) &&
                            valueDefaultMap[name] == valueRawGetMap[name]?.invoke(raw as T)
                        ) {
                            return@forEach
                        }
                        map[name] = getter(raw as T)
                    }
                    map
                }
            }
        }

        /**
         * Called only when hasWriter is set. The value returned by writeRaw is itself written with
         * the reader of its runtime class, so it can be a plain string, number or nested object.
         */
        fun writeRaw(raw: T?): Any? {
            return if (raw == null) {
                null
            } else {
                val w = valueRawGetMap["writeRaw"]!!
                w(raw)?.let {
                    getReader(it::class.java as Class<Any>).writeObject(it)
                }
            }
        }
    }

}
