/*
 * Holds a set of named SimpleDateFormat instances in one singleton and turns epoch-millisecond
 * timestamps into text with them. Each pattern is stored as a masked literal that xorDecode
 * unmasks when the object is first initialized, and the result becomes a Locale.CHINA formatter in
 * a private mutable field. A caller goes through formatDateWithX, which forwards to
 * Formatter2.formatWithX, which reads the field through its getter and formats the wrapped Date.
 * Because the field is read on every call, a formatter handed to the matching setter takes effect
 * for all later formatting.
 */
package app.date

import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import kotlin.jvm.JvmStatic

object DateFormats {

    /**
     * Built once, when DateFormats is first initialized. The literal is unmasked and interned, so
     * equal decoded patterns share one String instance. Locale.CHINA governs locale text such as
     * month or weekday names. SimpleDateFormat takes the default time zone at construction, so
     * later changes to the default zone do not reach these instances unless they are replaced.
     */
    private var dateFormatQ = SimpleDateFormat("".xorDecode().intern(), Locale.CHINA)
    private var dateFormatP = SimpleDateFormat("".xorDecode().intern(), Locale.CHINA)
    private var dateFormatO = SimpleDateFormat("".xorDecode().intern(), Locale.CHINA)
    private var dateFormatN = SimpleDateFormat("".xorDecode().intern(), Locale.CHINA)
    private var dateFormatM = SimpleDateFormat("".xorDecode().intern(), Locale.CHINA)
    private var dateFormatL = SimpleDateFormat("".xorDecode().intern(), Locale.CHINA)
    private var dateFormatH = SimpleDateFormat("".xorDecode().intern(), Locale.CHINA)
    private var dateFormatG = SimpleDateFormat("".xorDecode().intern(), Locale.CHINA)
    private var dateFormatJ = SimpleDateFormat("".xorDecode().intern(), Locale.CHINA)
    private var dateFormatA = SimpleDateFormat("".xorDecode().intern(), Locale.CHINA)
    private var dateFormatE = SimpleDateFormat("".xorDecode().intern(), Locale.CHINA)
    private var dateFormatI = SimpleDateFormat("".xorDecode().intern(), Locale.CHINA)
    private var dateFormatB = SimpleDateFormat("".xorDecode().intern(), Locale.CHINA)
    private var dateFormatC = SimpleDateFormat("".xorDecode().intern(), Locale.CHINA)
    private var dateFormatD = SimpleDateFormat("".xorDecode().intern(), Locale.CHINA)
    private var dateFormatF = SimpleDateFormat("".xorDecode().intern(), Locale.CHINA)
    private var dateFormatK = SimpleDateFormat("".xorDecode().intern(), Locale.CHINA)


    /**
     * Replaces the stored formatter outright and keeps the caller's object by reference, so later
     * changes to it, such as setTimeZone, also show up in formatDateWithQ output. The setters
     * below follow the same rule for their own letter.
     */
    fun setDateFormatQ(dateFormatQ: SimpleDateFormat) {
        this.dateFormatQ = dateFormatQ
    }


    fun setDateFormatP(dateFormatP: SimpleDateFormat) {
        this.dateFormatP = dateFormatP
    }

    fun setDateFormatO(dateFormatO: SimpleDateFormat) {
        this.dateFormatO = dateFormatO
    }


    fun setDateFormatN(dateFormatN: SimpleDateFormat) {
        this.dateFormatN = dateFormatN
    }

    fun setDateFormatM(dateFormatM: SimpleDateFormat) {
        this.dateFormatM = dateFormatM
    }

    fun setDateFormatL(dateFormatL: SimpleDateFormat) {
        this.dateFormatL = dateFormatL
    }

    fun setDateFormatH(dateFormatH: SimpleDateFormat) {
        this.dateFormatH = dateFormatH
    }

    fun setDateFormatG(dateFormatG: SimpleDateFormat) {
        this.dateFormatG = dateFormatG
    }


    fun setDateFormatJ(dateFormatJ: SimpleDateFormat) {
        this.dateFormatJ = dateFormatJ
    }

    fun setDateFormatA(dateFormatA: SimpleDateFormat) {
        this.dateFormatA = dateFormatA
    }

    fun setDateFormatE(dateFormatE: SimpleDateFormat) {
        this.dateFormatE = dateFormatE
    }

    fun setDateFormatI(dateFormatI: SimpleDateFormat) {
        this.dateFormatI = dateFormatI
    }

    fun setDateFormatB(dateFormatB: SimpleDateFormat) {
        this.dateFormatB = dateFormatB
    }

    fun setDateFormatC(dateFormatC: SimpleDateFormat) {
        this.dateFormatC = dateFormatC
    }

    fun setDateFormatD(dateFormatD: SimpleDateFormat) {
        this.dateFormatD = dateFormatD
    }

    fun setDateFormatF(dateFormatF: SimpleDateFormat) {
        this.dateFormatF = dateFormatF
    }

    fun setDateFormatK(dateFormatK: SimpleDateFormat) {
        this.dateFormatK = dateFormatK
    }


    /**
     * Returns the live field, not a copy, so a caller holding this instance shares it with
     * Formatter2. The other getters behave alike.
     */
    fun getDateFormatQ() = dateFormatQ

    fun getDateFormatP() = dateFormatP

    fun getDateFormatO() = dateFormatO

    fun getDateFormatN() = dateFormatN

    fun getDateFormatM() = dateFormatM

    fun getDateFormatL() = dateFormatL

    fun getDateFormatH() = dateFormatH

    fun getDateFormatG() = dateFormatG

    fun getDateFormatJ() = dateFormatJ

    fun getDateFormatA() = dateFormatA

    fun getDateFormatE() = dateFormatE

    fun getDateFormatI() = dateFormatI

    fun getDateFormatB() = dateFormatB

    fun getDateFormatC() = dateFormatC

    fun getDateFormatD() = dateFormatD

    fun getDateFormatF() = dateFormatF

    fun getDateFormatK() = dateFormatK


    /**
     * Takes milliseconds since the Unix epoch; for example 0 becomes Date(0), the epoch instant
     * itself, rendered in the formatter's own time zone. Each formatDateWith method is a static
     * entry point that only delegates to the matching Formatter2 method.
     */
    @JvmStatic
    fun formatDateWithQ(date: Long) = Formatter2.formatWithQ(date)

    @JvmStatic
    fun formatDateWithP(date: Long) = Formatter2.formatWithP(date)

    @JvmStatic
    fun formatDateWithO(date: Long) = Formatter2.formatWithO(date)

    @JvmStatic
    fun formatDateWithN(date: Long) = Formatter2.formatWithN(date)

    @JvmStatic
    fun formatDateWithM(date: Long) = Formatter2.formatWithM(date)

    @JvmStatic
    fun formatDateWithL(date: Long) = Formatter2.formatWithL(date)

    @JvmStatic
    fun formatDateWithH(date: Long) = Formatter2.formatWithH(date)

    @JvmStatic
    fun formatDateWithG(date: Long) = Formatter2.formatWithG(date)

    @JvmStatic
    fun formatDateWithJ(date: Long) = Formatter2.formatWithJ(date)

    @JvmStatic
    fun formatDateWithE(date: Long) = Formatter2.formatWithE(date)

    @JvmStatic
    fun formatDateWithA(date: Long) = Formatter2.formatWithA(date)

    @JvmStatic
    fun formatDateWithI(date: Long) = Formatter2.formatWithI(date)

    @JvmStatic
    fun formatDateWithB(date: Long) = Formatter2.formatWithB(date)

    @JvmStatic
    fun formatDateWithC(date: Long) = Formatter2.formatWithC(date)

    @JvmStatic
    fun formatDateWithD(date: Long) = Formatter2.formatWithD(date)

    @JvmStatic
    fun formatDateWithF(date: Long) = Formatter2.formatWithF(date)

    @JvmStatic
    fun formatDateWithK(date: Long) = Formatter2.formatWithK(date)


    object Formatter2 {
        @JvmStatic
        fun formatWithQ(date: Long): String = getDateFormatQ().format(Date(date))

        @JvmStatic
        fun formatWithP(date: Long): String = getDateFormatP().format(Date(date))

        @JvmStatic
        fun formatWithO(date: Long): String = getDateFormatO().format(Date(date))

        @JvmStatic
        fun formatWithN(date: Long): String = getDateFormatN().format(Date(date))


        @JvmStatic
        fun formatWithM(date: Long): String = getDateFormatM().format(Date(date))

        @JvmStatic
        fun formatWithL(date: Long): String =
            getDateFormatL().format(Date(date))

        @JvmStatic
        fun formatWithH(date: Long): String =
            getDateFormatH().format(Date(date))

        @JvmStatic
        fun formatWithG(date: Long): String = getDateFormatG().format(Date(date))

        @JvmStatic
        fun formatWithJ(date: Long): String =
            getDateFormatJ().format(Date(date))

        @JvmStatic
        fun formatWithE(date: Long): String =
            getDateFormatE().format(Date(date))

        @JvmStatic
        fun formatWithA(date: Long): String =
            getDateFormatA().format(Date(date))

        @JvmStatic
        fun formatWithI(date: Long): String =
            getDateFormatI().format(Date(date))

        @JvmStatic
        fun formatWithB(date: Long): String =
            getDateFormatB().format(Date(date))

        @JvmStatic
        fun formatWithC(date: Long): String =
            getDateFormatC().format(Date(date))

        @JvmStatic
        fun formatWithD(date: Long): String =
            getDateFormatD().format(Date(date))

        @JvmStatic
        fun formatWithF(date: Long): String =
            getDateFormatF().format(Date(date))

        @JvmStatic
        fun formatWithK(date: Long): String =
            getDateFormatK().format(Date(date))

    }

    // Undoes the position-dependent character masking of the pattern literals
    private fun String.xorDecode() =
        StringBuilder().apply {
            // Handles the receiver one char at a time and picks the unmasking step by index modulo
            // 4, so the cycle repeats every four characters.
            this@xorDecode.toCharArray().forEachIndexed { index, c ->
                when (index % 4) {
                    // Only the low 16 bits survive toChar(), so only the mask's low half affects
                    // the character. A character at index 4 also takes this branch, because 4 % 4
                    // is 0.
                    0 -> append((c.toInt() xor 0x46209).toChar())
                    1 -> append((c.toInt() xor 0x588135de).toChar())
                    // The hex literal exceeds Int's range, so Kotlin types it as Long, and toInt()
                    // is needed before the xor with an Int; the conversion keeps the low 32 bits.
                    // In the else branch, inv() flips every bit, which after toChar() equals an
                    // xor with 0xFFFF, so applying it twice restores the original char.
                    2 -> append((c.toInt() xor 0xba9afc22.toInt()).toChar())
                    else -> append(c.toInt().inv().toChar())
                }
            }
        }.toString()
}
