// Stand-in for the Firebase Realtime Database (not served): one tree kept in memory. Objects are
// stored as their properties and read back through their setters, and value listeners are told
// on the main thread when added and after every change at, above or under their path.
package com.google.firebase.database

import android.os.Handler
import android.os.Looper
import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.Tasks

class FirebaseDatabase private constructor() {
    private var root: Any? = null
    private val listeners = ArrayList<Pair<String, ValueEventListener>>()

    fun getReference(path: String) = DatabaseReference(this, path.trim('/'))

    internal fun write(path: String, value: Any?) {
        root = put(root, path.split('/'), toTree(value))
        listeners.filter { (p, _) -> p == path || p.startsWith("$path/") || path.startsWith("$p/") }
            .forEach { (p, listener) -> tell(p, listener) }
    }

    internal fun listen(path: String, listener: ValueEventListener) {
        listeners += path to listener
        tell(path, listener)
    }

    internal fun unlisten(path: String, listener: ValueEventListener) {
        listeners -= path to listener
    }

    internal fun tell(path: String, listener: ValueEventListener) {
        val snapshot = DataSnapshot(root).child(path)
        Handler(Looper.getMainLooper()).post { listener.onDataChange(snapshot) }
    }

    /** Copies the maps on the way down, so snapshots already given keep their values. */
    private fun put(node: Any?, keys: List<String>, value: Any?): Any? {
        if (keys.isEmpty()) return value
        @Suppress("UNCHECKED_CAST")
        val map = HashMap(node as? Map<String, Any?> ?: emptyMap())
        val child = put(map[keys[0]], keys.drop(1), value)
        if (child == null) map.remove(keys[0]) else map[keys[0]] = child
        return map.ifEmpty { null }
    }

    private fun toTree(value: Any?): Any? = when (value) {
        null, is String, is Number, is Boolean -> value
        is Map<*, *> -> value.entries.associate { it.key.toString() to toTree(it.value) }
        else -> value.javaClass.methods
            .filter { it.parameterCount == 0 && it.name != "getClass" && it.name.matches(Regex("(get|is)[A-Z].*")) }
            .associate { property(it.name.removePrefix("get").removePrefix("is")) to toTree(it.invoke(value)) }
    }

    companion object {
        private val instance = FirebaseDatabase()
        fun getInstance() = instance

        internal fun property(name: String) = name.replaceFirstChar { it.lowercaseChar() }
    }
}

class DatabaseReference internal constructor(private val database: FirebaseDatabase, private val path: String) {

    /**
     * A null path gives a child literally named null, and . # $ [ ] pass unchecked; the real
     * child() throws on both.
     */
    fun child(path: String?) = DatabaseReference(database, "${this.path}/$path")

    fun setValue(value: Any?): Task<Void> {
        database.write(path, value)
        // The task is already complete when returned, while the real one completes only once the
        // server accepts the write.
        return Tasks.forResult(null)
    }

    fun addValueEventListener(listener: ValueEventListener): ValueEventListener {
        database.listen(path, listener)
        return listener
    }

    fun removeEventListener(listener: ValueEventListener) = database.unlisten(path, listener)

    fun addListenerForSingleValueEvent(listener: ValueEventListener) = database.tell(path, listener)
}

class DataSnapshot internal constructor(val value: Any?) {

    fun child(path: String) = DataSnapshot(path.split('/').fold(value) { node, key -> (node as? Map<*, *>)?.get(key) })

    fun hasChild(path: String?) = child("$path").exists()

    fun exists() = value != null

    /** Builds the class through its no-argument constructor and the setters of the stored properties. */
    @Suppress("UNCHECKED_CAST")
    fun <T> getValue(type: Class<T>): T? {
        val map = value as? Map<*, *> ?: return value as T?
        val result = type.getDeclaredConstructor().newInstance()
        for (setter in type.methods.filter { it.name.startsWith("set") && it.parameterCount == 1 }) {
            val key = FirebaseDatabase.property(setter.name.removePrefix("set"))
            if (map.containsKey(key)) setter.invoke(result, map[key])
        }
        return result
    }
}

/**
 * Never created here, so onCancelled is never called; the real database cancels a listener with an
 * error, for one when reading is denied.
 */
class DatabaseError private constructor()
