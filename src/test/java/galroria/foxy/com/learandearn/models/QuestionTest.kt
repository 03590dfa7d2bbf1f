/*
 * Checks that correct() compares the chosen option's text with the option the key letter names,
 * not with the letter itself. A key that names no option gives an empty answer and marks nothing
 * correct.
 */
package galroria.foxy.com.learandearn.models

import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test

class QuestionTest {

    @Test
    fun gradesByTheChosenOptionsText() {
        val question = Question("2 + 2?", "3", "4", "5", "6", "B", 10)
        assertTrue(question.correct("4"))
        assertFalse(question.correct("B"))
        assertEquals("4", question.answer())
        val unkeyed = Question("2 + 2?", "3", "4", "5", "6", "E", 10)
        assertEquals("", unkeyed.answer())
        assertFalse(unkeyed.correct("3"))
    }
}
