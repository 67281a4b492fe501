/*
 * Lets the dispatcher reset or advance a retry counter without knowing where it is kept; the
 * implementing handler stores the count.
 */
package plugin

/**
 * Holder of the retry count for the Lemonade (SFMC attribute) request: the plugin handler keeps the
 * count, the dispatcher of its action results reads and moves it.
 */
interface LemonadeRetryable {
    fun getLemonadeRetryCount(): Int
    fun incrementLemonadeRetryCount()
    fun resetLemonadeRetryCount()
}
