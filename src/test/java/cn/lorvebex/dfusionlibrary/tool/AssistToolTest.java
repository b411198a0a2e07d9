/*
 * Checks three AssistTool helpers by their exact outputs: an ID-card validator that returns an
 * empty string on success and a message otherwise, an age formatter, and a password strength
 * grader.
 */
package cn.lorvebex.dfusionlibrary.tool;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

public class AssistToolTest {

    @Test
    public void idCardNeedsCheckDigitAndRealBirthDate() {
        // The 18-character form passes with its final X in either case, and the 15-digit form
        // passes too. A changed last digit is reported as a check-digit error, the 30th of
        // February as a birth-date error, and a 16-character input is refused.
        assertEquals("", AssistTool.judgeIdDCardValidate("11010519491231002X"));
        assertEquals("", AssistTool.judgeIdDCardValidate("11010519491231002x"));
        assertEquals("", AssistTool.judgeIdDCardValidate("110105491231002"));
        assertTrue(AssistTool.judgeIdDCardValidate("110105194912310021").contains("校验位"));
        assertTrue(AssistTool.judgeIdDCardValidate("110105194902300027").contains("出生日期"));
        assertNotEquals("", AssistTool.judgeIdDCardValidate("1101051949123100"));
    }

    @Test
    public void ageCountsWholeYearsAtCheckDate() {
        // One day before the birthday gives 34 whole years and the birthday itself gives 35. A
        // birth after the check date, or an empty birth date, gives "".
        assertEquals("34岁", AssistTool.getAge("1980-02-15", "2015-02-14"));
        assertEquals("35岁", AssistTool.getAge("1980-02-15", "2015-02-15"));
        assertEquals("", AssistTool.getAge("2016-01-01", "2015-02-15"));
        assertEquals("", AssistTool.getAge("", "2015-02-15"));
    }

    @Test
    public void passwordStrengthByKindsAndLength() {
        // Digits alone are weak, and four characters of three kinds are still weak. Six characters
        // of two or three kinds are medium, and eight characters of three kinds are strong.
        assertEquals("弱", AssistTool.judgePasswordStrength("123456"));
        assertEquals("弱", AssistTool.judgePasswordStrength("ab1#"));
        assertEquals("中", AssistTool.judgePasswordStrength("abc123"));
        assertEquals("中", AssistTool.judgePasswordStrength("a1#b2c"));
        assertEquals("强", AssistTool.judgePasswordStrength("abc12#x9"));
    }
}
