/*
 * Checks lower-level rules directly, without driving a screen. These are how CProtocolHandle cuts
 * push frames out of a CByteBuffer, how CRestHelper.ExecuteNonQuery treats an answer that is not a
 * row count, and what CCommondFunc accepts as a phone number or an email. The framing test builds
 * frames by hand with frame and feeds them to one buffer in the pieces a socket might deliver. The
 * field checks use a throwaway EditText and wait for the toast that each refusal shows.
 */
package com.galtelio.mailbox;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.widget.EditText;

import com.galtelio.mailbox.commond.CCommondFunc;
import com.galtelio.mailbox.commond.CWordLibrary;
import com.galtelio.mailbox.rest.CRestHelper;
import com.galtelio.mailbox.socket.CByteBuffer;
import com.galtelio.mailbox.socket.CProtocolAnalysis;
import com.galtelio.mailbox.socket.CProtocolHandle;

import org.junit.Test;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;

/** The rules the jobs rest on: push framing, and the account field checks. */
public class RulesTest extends AppTest {
    /**
     * Builds one push frame: two fixed lead bytes, then the command type 3, then the body length
     * as one byte followed by three zero bytes, then the UTF-8 body. Because the length takes one
     * byte, a body used here must stay under 256 bytes.
     */
    static byte[] frame(String body) {
        byte[] data = body.getBytes(StandardCharsets.UTF_8);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(0x0a);
        out.write(0x0f);
        out.write(3);
        out.write(data.length);
        out.write(0);
        out.write(0);
        out.write(0);
        out.write(data, 0, data.length);
        return out.toByteArray();
    }

    @Test
    public void framesSplitAcrossReadsOrSharingOneReadAreEachParsedOnce() {
        // Capacity 32 is smaller than the second read below: 1 stray byte plus a 26-byte frame (7
        // header + 19 body) and a 27-byte frame make 54 bytes, so Put has to grow the array to 54.
        CByteBuffer buffer = new CByteBuffer(32);
        CProtocolHandle handle = new CProtocolHandle();
        CProtocolAnalysis analysis = new CProtocolAnalysis();
        byte[] first = frame("1#notify#0400#first"), second = frame("2#notify#0400#second");

        // Only 5 of the frame's 26 bytes have arrived, fewer than its 7-byte header, so Process
        // yields no frame and sets the status to BagLost.
        buffer.Put(first, 0, 5);
        assertFalse(handle.Process(buffer, analysis));
        assertEquals(CProtocolAnalysis.BagLost, analysis.BagStatus);
        // After the other 21 bytes are put, the same handle parses the whole frame from its first
        // byte, so the 5 early bytes were kept and not consumed.
        buffer.Put(first, 5, first.length - 5);
        assertTrue(handle.Process(buffer, analysis));
        assertEquals("1#notify#0400#first", analysis.Content);
        assertFalse(buffer.HasRemaining());

        // One read now holds a stray byte ahead of two complete frames, all delivered together.
        ByteArrayOutputStream read = new ByteArrayOutputStream();
        read.write(0x01);
        read.write(first, 0, first.length);
        read.write(second, 0, second.length);
        buffer.Put(read.toByteArray(), 0, read.size());
        // The first call gets past the stray byte, returns the first frame and reports BagStick
        // for this read. The second call returns the next frame with its command type, which
        // leaves the buffer empty.
        assertTrue(handle.Process(buffer, analysis));
        assertEquals(CProtocolAnalysis.BagStick, analysis.BagStatus);
        assertEquals("1#notify#0400#first", analysis.Content);
        assertTrue(handle.Process(buffer, analysis));
        assertEquals(3, analysis.CmdType);
        assertEquals("2#notify#0400#second", analysis.Content);
        assertFalse(buffer.HasRemaining());
    }

    @Test
    public void anAnswerThatIsNotACountReadsAsAFailure() {
        // A select sent to the GetDataTable service answers with a table, not a count, and
        // ExecuteNonQuery must report that as -1 rather than as a number of rows.
        assertEquals(-1, CRestHelper.getInstance().ExecuteNonQuery(REST + "GetDataTable", body("select 1 as One"), null));
    }

    @Test
    public void phoneAndEmailChecks() throws Exception {
        Context context = context();
        EditText field = new EditText(context);
        // Length 0 lets an email-shaped account through the phone check. With 11, an 11-digit
        // number passes, while a hyphenated number and a 12-digit one fail.
        assertTrue(CCommondFunc.TextIsPhone(context, field, "name@mail.example", 0, CWordLibrary.AccountError));
        assertTrue(CCommondFunc.TextIsPhone(context, field, "04123456789", 11, CWordLibrary.PhoneIsError));
        assertFalse(CCommondFunc.TextIsPhone(context, field, "0412-34567", 11, CWordLibrary.PhoneIsError));
        assertFalse(CCommondFunc.TextIsPhone(context, field, "041234567890", 11, CWordLibrary.PhoneIsError));
        waitForToast(CWordLibrary.PhoneIsError);

        assertTrue(CCommondFunc.TextIsEmail(context, field, "first.last@mail.example"));
        assertFalse(CCommondFunc.TextIsEmail(context, field, "first.last.mail.example"));
        // A well-formed address with a longer dotted local part is refused too, so the check is
        // stricter than just requiring '@' and a dot.
        assertFalse(CCommondFunc.TextIsEmail(context, field, "a.rather.long.name@mail.example"));
        waitForToast(CWordLibrary.EmailIsError);
    }
}
