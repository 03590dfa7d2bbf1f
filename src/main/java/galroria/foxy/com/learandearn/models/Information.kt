/*
 * Holds a title and its description as one immutable value.
 */
package galroria.foxy.com.learandearn.models

data class Information(
    val title: String,
    val description: String
)
