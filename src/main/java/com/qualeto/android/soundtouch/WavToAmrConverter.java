/*
 * Re-encodes a raw 16-bit PCM file in place as AMR-NB at 12.2 kbit/s. The AMR file header goes to
 * a fixed temporary file, the input is fed through AmrEncoder in 320-byte frames, and the
 * temporary file is renamed onto the input path only if no step throws. Exceptions are logged, not
 * thrown.
 */
package com.qualeto.android.soundtouch;

import com.belvinia.mifengapp.mifeng.models.helpers.FileHelper;
import com.belvinia.mifengapp.mifeng.utils.AppUtils;
import com.hikvh.media.amr.AmrEncoder;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class WavToAmrConverter {
    private static final Logger LOG = LoggerFactory.getLogger(WavToAmrConverter.class);

    private static AmrEncoder.Mode amrMode = AmrEncoder.Mode.MR122;
    private static int dtxMode = 0;

    //audio buffer size
    private static int pcmFrameSize = 160 * 2;
    /**
     * Room for one encoded frame; only the byte count returned by encode is written.
     */
    private static int amrFrameSize = 32;
    private static int bufferSize = 16384;


    /**
     * The standard single-channel AMR file magic, written once before any frame.
     */
    private static byte[] amrHeader = new byte[]{'#', '!', 'A', 'M', 'R', '\n'};


    public static void convertToAmr(String filePath) {
        //check file is existance and availability
        if (filePath == null) {
            return;
        }
        File inFile = org.apache.commons.io.FileUtils.getFile(filePath);
        if (inFile == null) {
            return;
        }

        String tempFile = VoicePaths.getTempAmrPath();
        File tempFileHandle = org.apache.commons.io.FileUtils.getFile(tempFile);
        // Removes a temp file left by an earlier failed run, since a failure skips the rename.
        org.apache.commons.io.FileUtils.deleteQuietly(tempFileHandle);

        int fileSize = (int) inFile.length();

        LOG.debug("begin convert wav/pcm file (" + filePath + ") with size = " + fileSize);
        FileOutputStream outStream = null;
        BufferedOutputStream bufferedOutputStream = null;
        FileInputStream inputStream = null;
        boolean encoderStarted = false;
        try {
            outStream = new FileOutputStream(tempFileHandle);
            bufferedOutputStream = new BufferedOutputStream(outStream, bufferSize);
            inputStream = new FileInputStream(inFile);

            //write amr header data
            bufferedOutputStream.write(amrHeader, 0, amrHeader.length);

            //write encoded data
            AmrEncoder.init(dtxMode);
            encoderStarted = true;


            while (true) {
                //read data from pcm file
                byte[] pcmBuffer = new byte[pcmFrameSize];
                // A short read ends the loop, so a trailing partial frame is dropped: 16100 input
                // bytes give 50 full frames and lose the last 100 bytes.
                if (inputStream.read(pcmBuffer, 0, pcmFrameSize) != pcmFrameSize) {
                    break;
                }

                short[] pcmShorts = AppUtils.bytesToShorts(pcmBuffer);

                byte[] amrBuffer = new byte[amrFrameSize];
                int amrSize = AmrEncoder.encode(amrMode.ordinal(), pcmShorts, amrBuffer);
                bufferedOutputStream.write(amrBuffer, 0, amrSize);
            }

            AmrEncoder.exit();
            encoderStarted = false;
            org.apache.commons.io.IOUtils.closeQuietly(inputStream);
            org.apache.commons.io.IOUtils.closeQuietly(bufferedOutputStream);

            // Reached only if no step above threw; on an exception the input is left as it was and
            // the temp file stays until the next call deletes it.
            FileHelper.rename(tempFile, filePath);

        } catch (Exception e) {
            LOG.error("error when convert pcm/wav file (" + filePath + ") to amr-nb with mode 12.2kpbs", e);
        } finally {
            // encoderStarted is cleared after the normal exit, so exit runs once on every path
            // after init.
            if (encoderStarted) {
                AmrEncoder.exit();
            }
            org.apache.commons.io.IOUtils.closeQuietly(inputStream);
            org.apache.commons.io.IOUtils.closeQuietly(bufferedOutputStream);
            // Closing outStream as well covers the case where creating the buffered stream failed.
            org.apache.commons.io.IOUtils.closeQuietly(outStream);
        }

    }

}
