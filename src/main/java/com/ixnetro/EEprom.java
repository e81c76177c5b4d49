/*
 * Holds a 512-byte memory image of 16 pages of 32 bytes as a singleton, with getters and setters
 * that pack settings into bits and nibbles of page 0, shabbat settings into page 4, and
 * space-padded text such as phone numbers and an APN into pages 8 onward. Two buffers are kept:
 * the setters, setBinaryPage and setEEpromPage change the current image, and cacheEEprom or
 * cacheEEpromPage copy it into a backup. The encoded page readers and getErrors, getRuns and
 * getLastErrors read only that backup. Pages 8 to 14 move as raw bytes, the others as two hex
 * ASCII characters per byte. getInstance must be called first, since it allocates both buffers and
 * sets their defaults.
 */
package com.ixnetro;

import android.util.Log;

public class EEprom {
    /**
     * Bytes per page; the 512-byte buffers therefore hold pages 0 to 15, and every page index i
     * starts at byte i * 32.
     */
    private static final int PAGESIZE = 32;
    /**
     * Backup copy of the image, written only by cacheEEprom and cacheEEpromPage, so it lags the
     * current image until one of them runs.
     */
    private byte[] eeprom_bck;
    /**
     * Working image that every field getter and setter reads or changes in place.
     */
    private byte[] eeprom_cur;
    /**
     * CONFIGPAGE and ADMINPAGE are both 0, so every admin and config field offset below is an
     * absolute byte in page 0, from 0x00 to 0x1C.
     */
    private final int CONFIGPAGE = 0;
    private final int ADMINPAGE = 0;
    /**
     * Shabbat fields start at byte 4 * 32 = 128.
     */
    private final int SHABBATPAGE = 0x04; //4
    /**
     * Phone numbers start at page 8, with two 16-byte entries per page.
     */
    private final int PHONEPAGE_OFFSET = 0x08; // 8
    /**
     * The APN takes all of page 10, bytes 320 to 351.
     */
    private final int APNPAGE = 0x0A;

    /**
     * Set once by getInstance and returned on every later call.
     */
    private static EEprom singleInstance = null;

    /**
     * getInstance assigns singleInstance only after this constructor returns, so its first call
     * passes the check below.
     */
    private EEprom() {
        // Prevent from the reflection api.
        if (singleInstance != null) {
            throw new RuntimeException("Use getInstance() method to get the single instance of this class.");
        }
    }

    public int mainFloor() {
        // Floors share byte 0: the main floor in the low nibble and the top floor in the high
        // nibble, so each ranges 0 to 15.
        return 0x0F & eeprom_cur[ADMINPAGE * PAGESIZE];
    }

    public int topFloor() {
        return (0xF0 & eeprom_cur[ADMINPAGE * PAGESIZE]) >> 0x04;
    }

    public int sigMap() {
        // Byte 1 is split like byte 0: sigMap in the low nibble and autoReturnFloor in the high
        // nibble.
        return 0x0F & eeprom_cur[ADMINPAGE * PAGESIZE + 0x01];
    }

    public int autoReturnFloor() {
        return (0xF0 & eeprom_cur[ADMINPAGE * PAGESIZE + 0x01]) >> 0x04;
    }

    //Time
    public int pvRunningTime() {
        // Masking with 0xFF turns the signed byte into 0 to 255, so a stored 0xC8 reads as 200 and
        // not -56; bytes 0x02 to 0x0D each hold one such value.
        return 0xFF & eeprom_cur[ADMINPAGE * PAGESIZE + 0x02];
    }

    public int kvRunningTime() {
        return 0xFF & eeprom_cur[ADMINPAGE * PAGESIZE + 0x03];
    }

    public int doorOpeningTime() {
        return 0xFF & eeprom_cur[ADMINPAGE * PAGESIZE + 0x04];
    }

    public int doorClosingTime() {
        return 0xFF & eeprom_cur[ADMINPAGE * PAGESIZE + 0x05];
    }

    public int smallDelayStartOpenTime() {
        return 0xFF & eeprom_cur[ADMINPAGE * PAGESIZE + 0x06];
    }

    public int nextStartDelayTime() {
        return 0xFF & eeprom_cur[ADMINPAGE * PAGESIZE + 0x07];
    }

    public int stdBusyCar() {
        return 0xFF & eeprom_cur[ADMINPAGE * PAGESIZE + 0x08];
    }

    public int gongTime() {
        return 0xFF & eeprom_cur[ADMINPAGE * PAGESIZE + 0x09];
    }

    public int autoReturnTime() {
        return 0xFF & eeprom_cur[ADMINPAGE * PAGESIZE + 0x0A];
    }

    public int oleoAutoReturnTime() {
        return 0xFF & eeprom_cur[ADMINPAGE * PAGESIZE + 0x0B];
    }

    public int exclResTime() {
        return 0xFF & eeprom_cur[ADMINPAGE * PAGESIZE + 0x0C];
    }

    public int smallDelayEndOpenTime() {
        return 0xFF & eeprom_cur[ADMINPAGE * PAGESIZE + 0x0D];
    }

    //options
    public int hasResForLowSpeed() {
        int i = ADMINPAGE * PAGESIZE + 0x10;
        // Byte 0x10 packs, from the top bit down: this flag, doorOption in bits 6 and 5, then
        // closeDoor, optTwoDoors, doorEngine, handicapService and ispSpeed. A negative byte
        // sign-extends on the shift, but the mask drops the extra bits, so the result stays 0 or
        // 1.
        return eeprom_cur[i] >> 7 & 1;
    }

    public int doorOption() {
        return eeprom_cur[ADMINPAGE * PAGESIZE + 0x10] >> 5 & 3;
    }

    public int closeDoor() {
        return eeprom_cur[ADMINPAGE * PAGESIZE + 0x10] >> 4 & 1;
    }

    public int optTwoDoors() {
        return eeprom_cur[ADMINPAGE * PAGESIZE + 0x10] >> 3 & 1;
    }

    public int doorEngine() {
        return eeprom_cur[ADMINPAGE * PAGESIZE + 0x10] >> 2 & 1;
    }

    public int handicapService() {
        return eeprom_cur[ADMINPAGE * PAGESIZE + 0x10] >> 1 & 1;
    }

    public int ispSpeed(){
        return eeprom_cur[ADMINPAGE * PAGESIZE + 0x10] & 1;
    }

    public int fireProtection() {
        // Byte 0x11 packs fireProtection in bit 7, manOnBoard in bit 6, engType in bits 5 to 3,
        // then hasAutoReturn, hasIKO and optSCI2 in bits 2 to 0.
        return eeprom_cur[ADMINPAGE * PAGESIZE + 0x11] >> 7 & 1;
    }

    public int manOnBoard() {
        return eeprom_cur[ADMINPAGE * PAGESIZE + 0x11] >> 6 & 1;
    }

    public int engType() {
        return eeprom_cur[ADMINPAGE * PAGESIZE + 0x11] >> 3 & 7;
    }

    public int hasAutoReturn() {
        return eeprom_cur[ADMINPAGE * PAGESIZE + 0x11] >> 2 & 1;
    }

    public int hasIKO() {
        return eeprom_cur[ADMINPAGE * PAGESIZE + 0x11] >> 1 & 1;
    }

   public int optSCI2(){
        return eeprom_cur[ADMINPAGE*PAGESIZE+0x11] & 1;
    }

    public int channels() {
        // Byte 0x12 packs channels, SMS, sockUpdate and bcpEnabled in bits 7 to 4 and langType in
        // bits 3 and 2; bits 1 and 0 are not read here.
        return eeprom_cur[ADMINPAGE * PAGESIZE + 0x12] >> 7 & 1;
    }

    public int SMS() {
        return eeprom_cur[ADMINPAGE * PAGESIZE + 0x12] >> 6 & 1;
    }

    public int sockUpdate() {
        return eeprom_cur[ADMINPAGE * PAGESIZE + 0x12] >> 5 & 1;
    }

    public int bcpEnabled() {
        return eeprom_cur[ADMINPAGE * PAGESIZE + 0x12] >> 4 & 1;
    }

    public int langType() {
        return eeprom_cur[ADMINPAGE * PAGESIZE + 0x12] >> 2 & 3;
    }

    public int errorsAllowed() {
        // Byte 0x13 packs errorsAllowed in the high nibble, optGong in bits 2 and 1 and optSCI0 in
        // bit 0; bit 3 is not read here.
        return eeprom_cur[ADMINPAGE * PAGESIZE + 0x13] >> 4 & 0xF;
    }

    //OPT SCI
    public int optGong() {
        return eeprom_cur[ADMINPAGE * PAGESIZE + 0x13] >> 1 & 3;
    }

    public int optSCI0() {
        return eeprom_cur[ADMINPAGE * PAGESIZE + 0x13] & 1;
    }

    //doors
    public int indDoor(int i) {
        // One bit per door from byte 0x14, first door in the top bit: door 10 gives byte 0x15 and
        // shift 7 - 2 = 5.
        int j = i / 8;
        int k = i % 8;
        return eeprom_cur[ADMINPAGE * PAGESIZE + 0x14 + j] >> 7 - k & 1;
    }

    public int doorType(int i) {
        // Two bits per door, four doors per byte from 0x16, first door in the top pair: door 5
        // gives byte 0x17 and shift (3 - 1) * 2 = 4. A door of 20 or more reaches byte 0x1B, which
        // holds floorOffset.
        int j = i / 4;
        int k = i % 4;
        return eeprom_cur[ADMINPAGE * PAGESIZE + 0x16 + j] >> (3 - k) * 2 & 3;
    }

    public int floorOffset() {
        return eeprom_cur[ADMINPAGE * PAGESIZE + 0x1B] & 0xF;
    }

    //config
    public int boardType() {
        // Byte 0x1C packs boardType in the high nibble, shabbatEnabled in bit 1 and booking in bit
        // 0.
        return eeprom_cur[CONFIGPAGE * PAGESIZE + 0x1C] >> 4 & 0xF;
    }

    public int shabbatEnabled() {
        return eeprom_cur[CONFIGPAGE * PAGESIZE + 0x1C] >> 1 & 1;
    }

    public int booking() {
        return eeprom_cur[CONFIGPAGE * PAGESIZE + 0x1C] & 1;
    }

    //phones
    public byte[] phoneNr(int i) {
        // Returns a copy, so changing the array leaves the image unchanged. Entry 3 gives page 9
        // and half 1, so bytes 9 * 32 + 16 = 304 to 319.
        byte[] phone = new byte[16];
        int j = i / 2 + PHONEPAGE_OFFSET;
        int k = i % 2;
        byte[] page = extractCurrentPage(j);
        System.arraycopy(page, k * 16, phone, 0, 16);
        return phone;
    }

    public void phoneNr(int i, byte[] number) {
        int j = i / 2 + PHONEPAGE_OFFSET;
        int k = i % 2;
        byte[] padded = new byte[16];
        // A number longer than 16 bytes makes this copy throw ArrayIndexOutOfBoundsException
        // before the image is touched.
        System.arraycopy(number, 0, padded, 0, number.length);
        // pad with spaces
        for (int l = number.length; l < 16; l++) {
            padded[l] = 32;
        }

        // Writes straight into the current image; eeprom_bck sees it only after the page is
        // cached.
        System.arraycopy(padded, 0, eeprom_cur, j * PAGESIZE + k * 16, 16);
    }

    //APN
    public byte[] optAPN() {
        return extractCurrentPage(APNPAGE);
    }

    public void optAPN(byte[] apn) {
        byte[] padded = new byte[PAGESIZE];
        // An APN longer than 32 bytes throws here, leaving the image unchanged; a shorter one is
        // filled out with spaces.
        System.arraycopy(apn, 0, padded, 0, apn.length);
        for (int i = apn.length; i < PAGESIZE; i++) {
            padded[i] = 32;
        }
        System.arraycopy(padded, 0, eeprom_cur, APNPAGE * PAGESIZE, PAGESIZE);
    }


    //SET floors
    public void mainFloor(int i) {
        // Each setter keeps only the field's bits of the argument and ORs them with the old byte,
        // whose field bits are cleared. With byte 0 at 0x75, mainFloor(3) gives 0x03 | 0x70 =
        // 0x73.
        eeprom_cur[ADMINPAGE * PAGESIZE] = (byte) (i & 0xF | eeprom_cur[ADMINPAGE * PAGESIZE] & 0xF0);
    }

    public void topFloor(int i) {
        eeprom_cur[ADMINPAGE * PAGESIZE] = (byte) ((i & 0xF) << 4 | eeprom_cur[ADMINPAGE * PAGESIZE] & 0xF);
    }

    public void sigMap(int i) {
        eeprom_cur[ADMINPAGE * PAGESIZE + 0x01] = (byte) (i & 0xF | eeprom_cur[ADMINPAGE * PAGESIZE + 0x01] & 0xF0);
    }

    public void autoReturnFloor(int i) {
        eeprom_cur[ADMINPAGE * PAGESIZE + 0x01] = (byte) ((i & 0xF) << 4 | eeprom_cur[ADMINPAGE * PAGESIZE + 0x01] & 0xF);
    }

    //time
    public void pvRunningTime(int i) {
        // Only the low 8 bits are stored, so 300 is kept as 44.
        eeprom_cur[ADMINPAGE * PAGESIZE + 0x02] = (byte) (i & 0xFF);
    }

    public void kvRunningTime(int i) {
        eeprom_cur[ADMINPAGE * PAGESIZE + 0x03] = (byte) (i & 0xFF);
    }

    public void doorOpeningTime(int i) {
        eeprom_cur[ADMINPAGE * PAGESIZE + 0x04] = (byte) (i & 0xFF);
    }

    public void doorClosingTime(int i) {
        eeprom_cur[ADMINPAGE * PAGESIZE + 0x05] = (byte) (i & 0xFF);
    }

    public void smallDelayStartOpenTime(int i) {
        eeprom_cur[ADMINPAGE * PAGESIZE + 0x06] = (byte) (i & 0xFF);
    }

    public void nextStartDelayTime(int i) {
        eeprom_cur[ADMINPAGE * PAGESIZE + 0x07] = (byte) (i & 0xFF);
    }

    public void stdBusyCar(int i) {
        eeprom_cur[ADMINPAGE * PAGESIZE + 0x08] = (byte) (i & 0xFF);
    }

    public void gongTime(int i) {
        eeprom_cur[ADMINPAGE * PAGESIZE + 0x09] = (byte) (i & 0xFF);
    }

    public void autoReturnTime(int i) {
        eeprom_cur[ADMINPAGE * PAGESIZE + 0x0A] = (byte) (i & 0xFF);
    }

    public void oleoAutoReturnTime(int i) {
        eeprom_cur[ADMINPAGE * PAGESIZE + 0x0B] = (byte) (i & 0xFF);
    }

    public void exclResTime(int i) {
        eeprom_cur[ADMINPAGE * PAGESIZE + 0x0C] = (byte) (i & 0xFF);
    }

    public void smallDelayEndOpenTime(int i) {
        eeprom_cur[ADMINPAGE * PAGESIZE + 0x0D] = (byte) (i & 0xFF);
    }

    //options
    public void hasResForLowSpeed(int i) {
        int j = ADMINPAGE * PAGESIZE + 0x10;
        // Same read-modify-write as the floor setters. With byte 0x10 at 0x25, doorOption(2)
        // elsewhere gives (2 << 5) = 0x40 OR 0x25 & ~0x60 = 0x05, so 0x45.
        eeprom_cur[j] = (byte) ((i & 1) << 7 | eeprom_cur[j] & ~0x80);
    }

    public void doorOption(int i) {
        int j = ADMINPAGE * PAGESIZE + 0x10;
        eeprom_cur[j] = (byte) ((i & 3) << 5 | eeprom_cur[j] & ~0x60);
    }

    public void closeDoor(int i) {
        int j = ADMINPAGE * PAGESIZE + 0x10;
        eeprom_cur[j] = (byte) ((i & 1) << 4 | eeprom_cur[j] & ~0x10);
    }

    public void optTwoDoors(int i) {
        int j = ADMINPAGE * PAGESIZE + 0x10;
        eeprom_cur[j] = (byte) ((i & 1) << 3 | eeprom_cur[j] & ~0x08);
    }

    public void doorEngine(int i) {
        int j = ADMINPAGE * PAGESIZE + 0x10;
        eeprom_cur[j] = (byte) ((i & 1) << 2 | eeprom_cur[j] & ~0x04);
    }

    public void handicapService(int i) {
        int j = ADMINPAGE * PAGESIZE + 0x10;
        eeprom_cur[j] = (byte) ((i & 1) << 1 | eeprom_cur[j] & ~0x02);
    }

    public void ispSpeed(int i){
        int j = ADMINPAGE * PAGESIZE + 0x10;
        eeprom_cur[j] = (byte) ((i & 1) | eeprom_cur[j] & ~0x01);
    }

    public void fireProtection(int i) {
        int j = ADMINPAGE * PAGESIZE + 0x11;
        eeprom_cur[j] = (byte) ((i & 1) << 7 | eeprom_cur[j] & ~0x80);
    }

    public void manOnBoard(int i) {
        int j = ADMINPAGE * PAGESIZE + 0x11;
        eeprom_cur[j] = (byte) ((i & 1) << 6 | eeprom_cur[j] & ~0x40);
    }

    public void engType(int i) {
        int j = ADMINPAGE * PAGESIZE + 0x11;
        // engType takes three bits, so values 0 to 7; 9 is stored as 1.
        eeprom_cur[j] = (byte) ((i & 7) << 3 | eeprom_cur[j] & ~0x38);
    }

    public void hasAutoReturn(int i) {
        int j = ADMINPAGE * PAGESIZE + 0x11;
        eeprom_cur[j] = (byte) ((i & 1) << 2 | eeprom_cur[j] & ~0x04);
    }

    public void hasIKO(int i) {
        int j = ADMINPAGE * PAGESIZE + 0x11;
        eeprom_cur[j] = (byte) ((i & 1) << 1 | eeprom_cur[j] & ~0x02);
    }

    public void optSCI2(int i){
        int j = ADMINPAGE*PAGESIZE+0x11;
        eeprom_cur[j] = (byte)(i&1 | eeprom_cur[j] & ~0x01);
    }

    public void channels(int i) {
        int j = ADMINPAGE * PAGESIZE + 0x12;
        eeprom_cur[j] = (byte) ((i & 1) << 7 | eeprom_cur[j] & ~0x80);
    }

    public void SMS(int i) {
        int j = ADMINPAGE * PAGESIZE + 0x12;
        eeprom_cur[j] = (byte) ((i & 1) << 6 | eeprom_cur[j] & ~0x40);
    }

    public void sockUpdate(int i) {
        int j = ADMINPAGE * PAGESIZE + 0x12;
        eeprom_cur[j] = (byte) ((i & 1) << 5 | eeprom_cur[j] & ~0x20);
    }

    public void bcpEnabled(int i) {
        int j = ADMINPAGE * PAGESIZE + 0x12;
        eeprom_cur[j] = (byte) ((i & 1) << 4 | eeprom_cur[j] & ~0x10);
    }

    public void langType(int i) {
        int j = ADMINPAGE * PAGESIZE + 0x12;
        eeprom_cur[j] = (byte) ((i & 3) << 2 | eeprom_cur[j] & ~0x0C);
    }

    public void errorsAllowed(int i) {
        int j = ADMINPAGE * PAGESIZE + 0x13;
        eeprom_cur[j] = (byte) ((i & 0xF) << 4 | eeprom_cur[j] & ~0xF0);
    }

    public void optGong(int i) {
        int j = ADMINPAGE * PAGESIZE + 0x13;
        eeprom_cur[j] = (byte) ((i & 3) << 1 | eeprom_cur[j] & ~0x06);
    }

    public void optSCI0(int i) {
        int j = ADMINPAGE * PAGESIZE + 0x13;
        eeprom_cur[j] = (byte) (i & 1 | eeprom_cur[j] & ~0x01);
    }

    //doors
    public void indDoor(int i, int j) {
        int k = i / 8;
        int l = i % 8;
        // ~(1 << 7 - l) clears only this door's bit, which is then replaced. An i of 16 or more
        // reaches the doorType bytes from 0x16.
        eeprom_cur[ADMINPAGE * PAGESIZE + 0x14 + k] = (byte) ((j & 1) << 7 - l | eeprom_cur[ADMINPAGE * PAGESIZE + 0x14 + k] & ~(1 << 7 - l));
    }

    public void doorType(int i, int j) {
        int k = i / 4;
        int l = i % 4;
        // The mask 3 << shift clears just this door's pair before the new two bits are ORed in,
        // keeping the other three doors in the byte.
        eeprom_cur[ADMINPAGE * PAGESIZE + 0x16 + k] = (byte) ((j & 3) << (3 - l) * 2 | eeprom_cur[ADMINPAGE * PAGESIZE + 0x16 + k] & ~(3 << (3 - l) * 2));
    }

    public void floorOffset(int i) {
        int j = CONFIGPAGE * PAGESIZE + 0x1B;
        eeprom_cur[j] = (byte) (i & 0xF | eeprom_cur[j] & ~0x0F);
    }

    //config
    public void boardType(int i) {
        int j = CONFIGPAGE * PAGESIZE + 0x1C;
        eeprom_cur[j] = (byte) ((i & 0xF) << 4 | eeprom_cur[j] & ~0xF0);
    }

    public void shabbatEnabled(int i) {
        int j = CONFIGPAGE * PAGESIZE + 0x1C;
        eeprom_cur[j] = (byte) ((i & 1) << 1 | eeprom_cur[j] & ~0x02);
    }

    public void booking(int i) {
        int j = CONFIGPAGE * PAGESIZE + 0x1C;
        eeprom_cur[j] = (byte) (i & 1 | eeprom_cur[j] & ~0x01);
    }

    //shabbat
    public int stopAtShabbat(int i) {
        int j = i / 4;
        int k = i % 4;
        // Same two-bits-per-entry layout as doorType, starting at byte 0 of the shabbat page, so
        // entries 0 to 15 fill bytes 128 to 131. Entry 16 or more reaches byte 132, which holds
        // shabbatUnits and shabbatBusy.
        return eeprom_cur[SHABBATPAGE * PAGESIZE + j] >> (3 - k) * 2 & 3;
    }


    public void stopAtShabbat(int i, int j) {
        int k = i / 4;
        int l = i % 4;
        eeprom_cur[SHABBATPAGE * PAGESIZE + k] = (byte) ((j & 3) << (3 - l) * 2 | eeprom_cur[SHABBATPAGE * PAGESIZE + k] & ~(3 << (3 - l) * 2));
    }

    public int shabbatUnits() {
        // Bytes 4 and 5 of the shabbat page each hold a one-bit flag in bit 7 and a 0 to 127 count
        // in bits 6 to 0.
        return eeprom_cur[SHABBATPAGE * PAGESIZE + 0x04] >> 7 & 1;
    }

    public int shabbatBusy() {
        return eeprom_cur[SHABBATPAGE * PAGESIZE + 0x04] & 0x7F;
    }

    public int shabbatMainUnits() {
        return eeprom_cur[SHABBATPAGE * PAGESIZE + 0x05] >> 7 & 1;
    }

    public int shabbatMainBusy() {
        return eeprom_cur[SHABBATPAGE * PAGESIZE + 0x05] & 0x7F;
    }

    public int shabbatBlinkTime() {
        return eeprom_cur[SHABBATPAGE * PAGESIZE + 0x06] & 0xF;
    }

    public void shabbatUnits(int i) {
        int j = SHABBATPAGE * PAGESIZE + 0x04;
        // Shifting first and masking with 0x80 keeps only bit 0 of i, so shabbatUnits(3) sets the
        // flag and shabbatUnits(2) clears it.
        eeprom_cur[j] = (byte) ((i << 7) & 0x80 | eeprom_cur[j] & 0x7F);
    }

    public void shabbatBusy(int i) {
        int j = SHABBATPAGE * PAGESIZE + 0x04;
        // Values above 127 lose their high bits, so 200 is stored as 72 and the flag in bit 7 is
        // kept.
        eeprom_cur[j] = (byte) (i & 0x7F | eeprom_cur[j] & 0x80);
    }

    public void shabbatMainUnits(int i) {
        int j = SHABBATPAGE * PAGESIZE + 0x05;
        eeprom_cur[j] = (byte) ((i << 7) & 0x80 | eeprom_cur[j] & 0x7F);
    }

    public void shabbatMainBusy(int i) {
        int j = SHABBATPAGE * PAGESIZE + 0x05;
        eeprom_cur[j] = (byte) (i & 0x7F | eeprom_cur[j] & 0x80);
    }

    public void shabbatBlinkTime(int i) {
        int j = SHABBATPAGE * PAGESIZE + 0x06;
        eeprom_cur[j] = (byte) (i & 0xF | eeprom_cur[j] & 0xF0);
    }

    private byte[] extractPage(byte[] source, int i) {
        byte[] page = new byte[PAGESIZE];
        // Copies the page out so callers get a 32-byte array detached from the buffer; a page
        // index above 15 throws.
        System.arraycopy(source, i * PAGESIZE, page, 0, PAGESIZE);
        return page;
    }

    public byte[] extractCachedPage(int i) {
        return extractPage(eeprom_bck, i);
    }

    public byte[] extractCurrentPage(int i) {
        return extractPage(eeprom_cur, i);
    }

    // pages 8..14 hold text and are returned raw, the others hex ASCII encoded
    public byte[] extractEncodedCachedPage(int i) {
        // Pages 8 to 14 are the text pages that getInstance fills with spaces, so the same range
        // is also sent raw by setEEpromPage.
        if (i > 7 && i < 15)
            return extractCachedPage(i);
        else
            return Hex.hexAsciiEncoded(extractCachedPage(i), PAGESIZE);
    }

    // decodes two hex ASCII characters into each byte of the page
    public void setBinaryPage(int c, byte[] receivedData) {
        for (int i = 0; i < PAGESIZE; i++) {
            // Expects at least 64 characters, the first of each pair being the high nibble. If
            // fromHexAscii returns 3 and 0xA for a pair, the byte becomes 0x3A.
            eeprom_cur[c * PAGESIZE + i] = (byte) (Hex.fromHexAscii(receivedData[i * 2 + 1]) & 0xF | Hex.fromHexAscii(receivedData[i * 2]) << 4 & 0xF0);
        }
    }

    public void setEEpromPage(int pageNum, byte[] eepromData) {

        // Mirrors extractEncodedCachedPage: text pages take 32 raw bytes, every other page takes
        // 64 hex characters.
        if ((pageNum > 7) && (pageNum < 0x0f))
            System.arraycopy(eepromData, 0, eeprom_cur, (pageNum * PAGESIZE), PAGESIZE);
        else
            setBinaryPage(pageNum, eepromData);

    }

    public void cacheEEpromPage(int i) {
        // Copies one page into the backup so extractCachedPage and the encoded readers see it.
        System.arraycopy(eeprom_cur, i * PAGESIZE, eeprom_bck, i * PAGESIZE, PAGESIZE);
    }

    public void cacheEEprom() {
        // Copies all 16 pages at once, making the backup equal to the current image.
        System.arraycopy(eeprom_cur, 0, eeprom_bck, 0, 512);
    }

    /**
     * synchronized so two threads calling at once can't each build an instance.
     */
    public static synchronized EEprom getInstance() {
        if (singleInstance == null) {
            singleInstance = new EEprom();
            singleInstance.eeprom_bck = new byte[512];
            singleInstance.eeprom_cur = new byte[512];

            // Pages 0 to 7 start at zero and pages 8 to 14 start as spaces, the same padding
            // phoneNr and optAPN use; page 15 is left as allocated.
            for (int i = 0; i < 8; i++)
                for (int j = 0; j < PAGESIZE; j++)
                    singleInstance.eeprom_cur[i * PAGESIZE + j] = 0;

            for (int i = 8; i < 15; i++)
                for (int j = 0; j < PAGESIZE; j++)
                    singleInstance.eeprom_cur[i * PAGESIZE + j] = 32;

            // Sets byte 0 to 0x75, top floor 7 and main floor 5, before both buffers are made
            // equal by cacheEEprom.
            singleInstance.topFloor(7);
            singleInstance.mainFloor(5);
            singleInstance.cacheEEprom();
        }
        return singleInstance;

    }

    public byte[] getErrors() {
        // Pages 1 to 3 are returned hex encoded from the backup, so they show only what was last
        // cached.
        return extractEncodedCachedPage(0x01);
    }

    public byte[] getRuns() {
        return extractEncodedCachedPage(0x02);
    }

    public byte[] getLastErrors() {
        return extractEncodedCachedPage(0x03);
    }


    private void logMsg(final String msg) {
        // Logs at error level, and only when MainActivity.DEBUG_OPT is true.
        if (MainActivity.DEBUG_OPT)
            Log.e(this.getClass().getCanonicalName(), msg);
    }

}
