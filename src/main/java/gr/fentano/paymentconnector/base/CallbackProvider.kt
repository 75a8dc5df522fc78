/*
 * Lets an implementer expose one mutable list that the default add and remove methods edit in
 * place.
 */
package gr.fentano.paymentconnector.base

interface CallbackProvider<T> {
    /**
     * Must return the same list on every call, or the default add and remove edit a throwaway
     * list.
     */
    fun getCallbacks(): ArrayList<T>

    fun addCallback(cb: T){
        getCallbacks().add(cb)
    }

    fun removeCallback(cb: T){
        getCallbacks().remove(cb)
    }
}
