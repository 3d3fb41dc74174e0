/*
 * Runs a packed batch of drawing operations against a GC. The constructor looks up every name in
 * OPERATIONS among the supplied operations and stores the operation, plus an index built from its
 * parameter descriptor, in the same slot of two parallel arrays. execute wraps the transferred
 * parameter arrays in one shared backing store and, for each operation id, creates a view from
 * that operation's index and the view of the previously executed operation, so each view depends
 * on the order of execution.
 */
package com.eclipsesource.tabris.android.internal.nativeobject.gc

import com.eclipsesource.tabris.android.internal.nativeobject.gc.operation.GcOperation

/**
 * Executes packed gc operations.
 *
 * Transferred data layout:
 *
 * [0]     IntArray        == operation ids (1-based index into OPERATIONS)
 * [1]     DoubleArray     == double parameters
 * [2]     BooleanArray    == boolean parameters
 * [3]     Array<String>   == string parameters
 * [4]     IntArray        == int parameters
 * [5]     Int             == operation count
 */
class PackedOperationProcessor(operations: Map<String, GcOperation>) {

    /**
     * Slot i in both arrays belongs to OPERATIONS[i]; both slots stay null when no operation of
     * that name was supplied.
     */
    private val gcOperations = arrayOfNulls<GcOperation>(OPERATIONS.size)
    private val indices = arrayOfNulls<Index>(OPERATIONS.size)

    init {
        OPERATIONS.forEachIndexed { index, operationName ->
            val operation = operations[operationName]
            if (operation != null) {
                gcOperations[index] = operation
                indices[index] = ArrayBackedPrimitiveList.IndexFactory.createIndex(operation.parameters)
            }
        }
    }

    /**
     * Elements 1 to 4 carry the parameter arrays by type; any other runtime type fails the cast
     * with a ClassCastException.
     */
    private fun createBackingStore(properties: PrimitiveList): BackingStore {
        val doubles = properties[1] as DoubleArray
        val booleans = properties[2] as BooleanArray
        val strings = properties[3] as Array<String>
        val ints = properties[4] as IntArray
        return ArrayBackedPrimitiveList.BackingStoreFactory.create(doubles, booleans, strings, ints)
    }

    private fun createPrimitiveList(properties: PrimitiveList): ArrayBackedPrimitiveListImpl {
        return ArrayBackedPrimitiveList.PrimitiveListFactory.create(createBackingStore(properties))
    }

    fun execute(gc: GC, properties: PrimitiveList) {
        val opIds = properties[0] as IntArray
        val primitiveList = createPrimitiveList(properties)
        var previousView: ArrayBackedPrimitiveList? = null
        val operationCount = properties[5] as Int
        // Only the first operationCount ids are read, so opIds may be longer than the batch.
        for (operationIndex in 0 until operationCount) {
            val opId = opIds[operationIndex]
            // Ids are 1-based: id 1 selects slot 0. Id 0, negative ids, ids past the end and ids
            // with an empty slot are skipped, and a skipped id does not replace previousView.
            if (opId > 0 && opId <= OPERATIONS.size) {
                val gcOperation = gcOperations[opId -1]
                val index = indices[opId -1]
                if (gcOperation != null && index != null) {
                    val primitiveListView = primitiveList.createView(index, previousView)
                    gcOperation.execute(gc, primitiveListView)
                    previousView = primitiveListView
                }
            }
        }
    }
}
