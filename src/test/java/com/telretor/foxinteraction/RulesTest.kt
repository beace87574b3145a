/*
 * Tests the helpers the screens rest on: MaskUtils masks, ValidateUtils checks, the JSON date
 * serializer, FileUtils.sha256, the local user lookup and the database upgrade from version 2.
 * typed applies a mask the way a field does, by attaching its watcher to an EditText and setting
 * the raw digits. The last test builds a version 2 database by hand, so that the next OpenHelper
 * access runs the upgrade.
 */
package com.telretor.foxinteraction

import android.widget.EditText
import org.robolectric.RuntimeEnvironment
import com.google.gson.GsonBuilder
import com.telretor.foxinteraction.database.OpenHelper
import com.telretor.foxinteraction.entities.system.usermaindata.UserMainDataEntity
import com.telretor.foxinteraction.models.interactionmodel.InteractionModelModelImpl
import com.telretor.foxinteraction.models.interactionmodelquestionoptionsequence.InteractionModelQuestionOptionSequenceModelImpl
import com.telretor.foxinteraction.models.user.UserModelImpl
import com.telretor.foxinteraction.system.util.FileUtils
import com.telretor.foxinteraction.system.util.JsonUtils
import com.telretor.foxinteraction.system.util.MaskUtils
import com.telretor.foxinteraction.system.util.ValidateUtils
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.io.File
import java.text.DecimalFormatSymbols
import java.text.NumberFormat
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale

/** The rules the jobs rest on: masks and validators, the JSON date, the file hash, the local user, the database upgrade. */
@RunWith(RobolectricTestRunner::class)
class RulesTest {

    private fun typed(pattern: String, text: String): String {
        val et = EditText(RuntimeEnvironment.getApplication())
        // The watcher is attached before setText, so the single setText goes through the mask and
        // the returned text is the masked form.
        et.addTextChangedListener(MaskUtils.mask(pattern, et))
        et.setText(text)
        return et.text.toString()
    }

    @Test
    fun cpfIsMaskedAndItsCheckDigitsChecked() {
        val masked = typed("###.###.###-##", "52998224725")
        assertEquals("529.982.247-25", masked)
        assertTrue(ValidateUtils.ValidationDocument.isValidCPF(MaskUtils.unmask(masked)))
        // The same digits with the last check digit changed, a string of one repeated digit, and a
        // ten-digit string are each refused.
        assertFalse(ValidateUtils.ValidationDocument.isValidCPF("52998224726"))
        assertFalse(ValidateUtils.ValidationDocument.isValidCPF("11111111111"))
        assertFalse(ValidateUtils.ValidationDocument.isValidCPF("5299822472"))
    }

    @Test
    fun datesMustBeRealAndAdultsEighteen() {
        // 29 February is a real date only in a leap year, so the same day in the following year is
        // refused.
        assertEquals("29/02/2020", typed("##/##/####", "29022020"))
        assertTrue(ValidateUtils.isValidDate("29/02/2020"))
        assertFalse(ValidateUtils.isValidDate("29/02/2021"))
        // Single-digit day and month without leading zeros do not match the dd/MM/yyyy form and
        // are refused.
        assertFalse(ValidateUtils.isValidDate("2/2/2020"))
        val format = SimpleDateFormat("dd/MM/yyyy", Locale.US)
        // One day either side of the eighteenth birthday makes the two cases independent of the
        // day the test runs.
        val adult = Calendar.getInstance().apply { add(Calendar.YEAR, -18); add(Calendar.DAY_OF_MONTH, -1) }
        val minor = Calendar.getInstance().apply { add(Calendar.YEAR, -18); add(Calendar.DAY_OF_MONTH, 1) }
        assertTrue(ValidateUtils.isValidMajorDate(format.format(adult.time)))
        assertFalse(ValidateUtils.isValidMajorDate(format.format(minor.time)))
    }

    @Test
    fun cepAndPhonesFollowTheirMasks() {
        val cep = typed("##.###-###", "13315000")
        assertEquals("13.315-000", cep)
        assertTrue(ValidateUtils.isValidCEP(cep))
        assertFalse(ValidateUtils.isValidCEP("13.315-00"))
        val mobile = MaskUtils.unmask(typed("(##)#####-####", "11987654321"))
        assertEquals("11987654321", mobile)
        // The second argument is the expected digit count: the unmasked mobile number has 11
        // digits, so 11 passes and 10 fails.
        assertTrue(ValidateUtils.isValidNumberPhone(mobile, 11))
        assertFalse(ValidateUtils.isValidNumberPhone(mobile, 10))
    }

    @Test
    fun moneyIsTypedFromTheCentsAndAccepted() {
        val et = EditText(RuntimeEnvironment.getApplication())
        val brazil = Locale("pt", "BR")
        // The currency watcher reads the typed digits as cents, so "123456" is shown as 1.234,56
        // after the R$ symbol in the Brazilian locale.
        et.addTextChangedListener(MaskUtils.CurrencyFormatWatcher(et, NumberFormat.getCurrencyInstance(brazil), DecimalFormatSymbols(brazil)))
        et.setText("123456")
        val shown = et.text.toString()
        assertTrue(shown, shown.startsWith("R$") && shown.endsWith("1.234,56"))
        assertTrue(ValidateUtils.isValidMoney(MaskUtils.unmask(shown)))
        // An empty amount is refused.
        assertFalse(ValidateUtils.isValidMoney(""))
    }

    @Test
    fun datesAreSentAsTheDatabaseFormat() {
        val gson = GsonBuilder().registerTypeAdapter(java.util.Date::class.java, JsonUtils.DateSerialiaze.serializer).create()
        val date = SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).parse("2026-03-04 05:06:07")
        // The serializer writes the date as a JSON string in the same yyyy-MM-dd HH:mm:ss form it
        // was parsed from.
        assertEquals("\"2026-03-04 05:06:07\"", gson.toJson(date))
    }

    @Test
    fun fileHashIsTheHexSha256OfItsContents() {
        val file = File.createTempFile("sha", ".txt").apply { writeText("abc"); deleteOnExit() }
        // The expected value is the lowercase hex SHA-256 of the file's three bytes.
        assertEquals("ba7816bf8f01cfea414140de5dae2223b00361a396177a9cb410ff61f20015ad", FileUtils.sha256(file))
    }

    @Test
    fun localUserIsFoundOnlyWithItsPassword() {
        Field.reset()
        val model = UserModelImpl(RuntimeEnvironment.getApplication())
        model.insert(UserMainDataEntity(7, "Ana", "ana@fox.example", "fox123"))
        // The user is inserted with its password, so the lookup with the same password returns id
        // 7.
        assertEquals(7, model.getUserLocal("ana@fox.example", "fox123").idUser)
        // A new model instance is used, so the lastError checked belongs only to this refused
        // lookup; the refusal leaves idUser null.
        val refused = UserModelImpl(RuntimeEnvironment.getApplication())
        assertNull(refused.getUserLocal("ana@fox.example", "outra").idUser)
        assertNotNull(refused.lastError)
    }

    @Test
    fun databaseOfVersionTwoUpgradesAndItsModelsAndSequencesRead() {
        Field.reset()
        val app = RuntimeEnvironment.getApplication()
        // Version 2's tables: today's, less the tables and columns that the upgrade creates.
        app.openOrCreateDatabase(OpenHelper.DB_NAME, 0, null).use { db ->
            OpenHelper(app).onCreate(db)
            // The columns the upgrade adds, by table, space-separated; each one becomes an ALTER
            // TABLE ... DROP COLUMN below.
            val added = mapOf("Interaction" to "id_endereco_previsto dt_last_sync accuracity id_time_execucao_previsto",
                    "InteractionItem" to "dt_last_sync", "InteractionModelDocument" to "obs",
                    "InteractionModel" to "id_funcao_verifica_duplicidade allow_unplanned_interaction",
                    "InteractionModelQuestionOptionSequence" to "id_interacao_modelo ordem_fluxo_origem")
            (listOf("DROP TABLE Address", "DROP TABLE Log") + added.flatMap { (t, cs) -> cs.split(" ").map { "ALTER TABLE $t DROP COLUMN $it" } } + listOf(
                    "INSERT INTO InteractionModel (id_interacao_modelo, des) VALUES (10, 'Visita')",
                    "INSERT INTO InteractionModelQuestionOptionSequence (id_interacao_modelo_pesquisa_item_sequencia, " +
                            "id_interacao_modelo_pesquisa_item, id_interacao_modelo_pesquisa, ordem_fluxo) VALUES (1, 1041, 104, 5)")).forEach(db::execSQL)
            // Setting the version to 2 makes the next OpenHelper open run the upgrade from 2.
            db.version = 2
        }
        // The sequence's next step is read from its ordem_fluxo, inserted as 5 before the upgrade.
        assertEquals(5, InteractionModelQuestionOptionSequenceModelImpl(app).getNextSequenceByOption(1041).sequenceFlowDestiny)
        // allow_unplanned_interaction was not inserted, so the 1 read here is the value the
        // upgrade gives the re-added column.
        assertEquals(1, InteractionModelModelImpl(app).getInteractionModelById(10).allow_unplanned_interaction)
    }
}
