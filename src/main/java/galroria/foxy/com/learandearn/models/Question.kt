/*
 * Holds one four-option question with its letter key and point value, and turns that letter into
 * option text for checking and display.
 */
package galroria.foxy.com.learandearn.models

class Question(

    val question: String,

    val optionA : String,

    val optionB : String,

    val optionC : String,

    val optionD : String,

    val answer: String,

    val point: Int

){

    fun correct(givenAnswer: String ): Boolean{
        var correctAnswer = ""
        when ( answer ) {
            "A" -> correctAnswer = optionA
            "B" -> correctAnswer = optionB
            "C" -> correctAnswer = optionC
            "D" -> correctAnswer = optionD
        }
        // Compares against option text, not the key letter.
        return correctAnswer == givenAnswer
    }

    fun answer() : String {
        when ( answer ) {
            "A" -> return optionA
            "B" -> return optionB
            "C" -> return optionC
            "D" -> return optionD
        }
        // Reached only when the key is not one of A to D.
        return ""
    }

}
