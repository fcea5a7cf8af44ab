package com.ti.eps.sda;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ti.eps.activation.GuiTestSupport;
import com.ti.eps.activation.utils.ReadWriteTextFile;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;

import javax.swing.text.DefaultStyledDocument;
import javax.swing.text.rtf.RTFEditorKit;

import org.junit.jupiter.api.Test;

/** Data the SDA layer keeps in its shared folder. */
public class SDAUtilTest {

    private static final File HOME;

    static {
        try {
            HOME = GuiTestSupport.isolate();
        } catch (Exception e) {
            throw new ExceptionInInitializerError(e);
        }
    }

    @Test
    public void theAgreementShownIsSavedInTheSharedFolder() throws Exception {
        File saved = new File(SDAUtil.getSharedDataFolder(), "LicenseAgreement.rtf");
        SDAUtil.saveLicenseAgreement();
        assertFalse(saved.exists());

        DefaultStyledDocument shown = new DefaultStyledDocument();
        shown.insertString(0, "Agreement of the product", null);
        SDAUtil.saveDataForEULA(shown);
        SDAUtil.saveLicenseAgreement();
        DefaultStyledDocument read = new DefaultStyledDocument();
        try (InputStream in = new FileInputStream(saved)) {
            new RTFEditorKit().read(in, read, 0);
        }
        assertTrue(read.getText(0, read.getLength()).contains("Agreement of the product"));
    }

    @Test
    public void writeAccessNeedsAFolderThatTakesAFile() throws Exception {
        assertTrue(SDAUtil.hasWriteAccess(null));
        assertTrue(SDAUtil.hasWriteAccess(HOME.getPath()));
        assertFalse(SDAUtil.hasWriteAccess(new File(HOME, "missing").getPath()));
    }

    @Test
    public void deploymentLicenceNumberComesFromTheDefaultLicenceFileWithoutAConfiguration() throws Exception {
        assertEquals("", SDAUtil.getDeploymentLicenseNumber());
        File lic = new File(SDAUtil.getSharedDataFolder(), "res/deployment.properties");
        lic.getParentFile().mkdirs();
        ReadWriteTextFile.setContents(lic, "# deployment\n#_License.Number = ABCDE\n");
        assertEquals("ABCDE", SDAUtil.getDeploymentLicenseNumber());
    }
}
