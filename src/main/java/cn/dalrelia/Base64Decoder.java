/*
 * Decodes Base64 text to bytes across any number of decode calls, keeping a group that a chunk
 * leaves unfinished in the fields state and partial. The constructor picks one of two static
 * lookup tables by a flag bit. decode maps each input byte through that table, converting whole
 * four-digit groups in a fast loop and handling skipped bytes, '=' padding and split groups one
 * byte at a time in a switch on state. Callers pass finish as false until the last call, which
 * flushes any pending digits. Malformed input sets state 6, and every later call then returns
 * false.
 */
package cn.dalrelia;

final class Base64Decoder
  extends CodecBase
{
  // Lookup tables map an input byte to its 6-bit value; -1 marks a skipped byte, -2 the '=' padding.
  private static final int[] standardTable;
  private static final int[] urlSafeTable;
  /**
   * Points at one of the shared static tables, so writing into it would change decoding for every
   * instance.
   */
  private final int[] activeTable;
  /**
   * Digits of an unfinished group, six bits each, carried between calls; only meaningful while
   * state is 1 to 3.
   */
  private int partial;
  /**
   * Position in the current group: 0 to 3 digits read, 4 after two digits and one '=', 5 once
   * padding is complete, and 6 after an error, which no call leaves.
   */
  private int state;
  
  /**
   * Each decode call writes output from index 0 with no bounds check, so the array needs three
   * bytes for every four digits a call completes, counting digits held over from the previous
   * call; a shorter array throws ArrayIndexOutOfBoundsException.
   */
  public Base64Decoder(int flags, byte[] output)
  {
    this.output = output;
    int[] table;
    // Only bit 0x8 of flags is read: set selects urlSafeTable, clear selects standardTable.
    if ((flags & 0x8) == 0) {
      table = standardTable;
    } else {
      table = urlSafeTable;
    }
    this.activeTable = table;
    this.state = 0;
    this.partial = 0;
  }
  
  /**
   * Returns true and sets outputLength to the bytes written by this call, or returns false with
   * state 6 on malformed input. Example: a four-digit group split two and two over two calls
   * leaves the first call in state 2 with outputLength 0, and the second call writes all three
   * bytes.
   */
  public final boolean decode(byte[] input, int offset, int length, boolean finish)
  {
    // State 6 is final: once input is rejected, later calls fail at once without reading input,
    // whatever finish is.
    if (this.state == 6) {
      return false;
    }
    int pos = offset;
    int end = length + offset;
    // Works on local copies; this.state and this.partial are only written on the exit paths below.
    int state = this.state;
    int value = this.partial;
    // Output starts over at index 0 on every call, so bytes from an earlier call must be read
    // before the next call overwrites them.
    int outPos = 0;
    byte[] output = this.output;
    int[] table = this.activeTable;
    while (pos < end)
    {
      // The fast loop runs only at a group boundary, so a group begun earlier, in this call or a
      // previous one, is first completed byte by byte in the switch.
      if (state == 0)
      {
        // Fast path: decode whole groups of four characters as long as none of them is special.
        for (; pos + 4 <= end && (value = table[(input[pos] & 0xFF)] << 18 | table[(input[(pos + 1)] & 0xFF)] << 12
                | table[(input[(pos + 2)] & 0xFF)] << 6 | table[(input[(pos + 3)] & 0xFF)]) >= 0; pos += 4)
        {
          // value is negative when any of the four lookups is -1 or -2, because OR keeps a set
          // sign bit, so one test stops the loop at any special byte. Example: digits 19, 22, 5,
          // 46 give 5071214, written high byte first as 77, 97, 110.
          output[(outPos + 2)] = ((byte)value);
          output[(outPos + 1)] = ((byte)(value >> 8));
          output[outPos] = ((byte)(value >> 16));
          outPos += 3;
        }
        // Otherwise fewer than four bytes remain or a special byte lies among the next four, and
        // the switch takes over for a single byte.
        if (pos >= end) {
          break;
        }
      }
      // Each pass of the switch consumes exactly one byte. A byte whose entry is -1 is skipped in
      // every state, so such bytes may appear anywhere, even between two '=' signs.
      int digit = table[(input[pos++] & 0xFF)];
      switch (state)
      {
      case 0: 
        if (digit >= 0)
        {
          value = digit;
          state++;
          continue;
        }
        // Here digit can only be -2, so '=' where a group should start is rejected.
        if (digit != -1)
        {
          this.state = 6;
          return false;
        }
        continue;
      case 1: 
        if (digit >= 0)
        {
          value = value << 6 | digit;
          state++;
          continue;
        }
        // Padding after one digit is rejected, since six bits cannot make a byte.
        if (digit != -1)
        {
          this.state = 6;
          return false;
        }
        continue;
      case 2: 
        if (digit >= 0)
        {
          value = value << 6 | digit;
          state++;
          continue;
        }
        // Two digits hold 12 bits; shifting right by 4 keeps the top eight as one byte. Example:
        // digits 19 and 22 give 1238, and 1238 >> 4 is 77. State 4 then requires a second '='.
        if (digit == -2)
        {
          output[outPos++] = ((byte)(value >> 4));
          state = 4;
          continue;
        }
        if (digit != -1)
        {
          this.state = 6;
          return false;
        }
        continue;
      case 3: 
        if (digit >= 0)
        {
          // The fourth digit completes 24 bits, which are written high byte first as in the fast
          // loop, and the next group starts at state 0.
          value = value << 6 | digit;
          output[(outPos + 2)] = ((byte)value);
          output[(outPos + 1)] = ((byte)(value >> 8));
          output[outPos] = ((byte)(value >> 16));
          outPos += 3;
          state = 0;
          continue;
        }
        // Three digits hold 18 bits; >> 10 and >> 2 give the two bytes, the (byte) casts keep the
        // low eight bits of each, and the final two bits are dropped.
        if (digit == -2)
        {
          output[(outPos + 1)] = ((byte)(value >> 2));
          output[outPos] = ((byte)(value >> 10));
          outPos += 2;
          state = 5;
          continue;
        }
        if (digit != -1)
        {
          this.state = 6;
          return false;
        }
        continue;
      // After two digits and one '=', only a second '=' or skipped bytes are accepted.
      case 4: 
        if (digit == -2)
        {
          state++;
          continue;
        }
        if (digit != -1)
        {
          this.state = 6;
          return false;
        }
        continue;
      // Padding is complete, so any further digit or '=' fails, in this call or a later one,
      // because state 5 is saved.
      case 5: 
        if (digit != -1)
        {
          this.state = 6;
          return false;
        }
        continue;
      default: 
        continue;
      }
    }
    // A call that is not the last saves an unfinished group for the next one.
    if (!finish)
    {
      // outputLength counts only this call's bytes; the pending digits in value are emitted by a
      // later call.
      this.state = state;
      this.partial = value;
      this.outputLength = outPos;
      return true;
    }
    // The last call flushes an unfinished group, exactly as if padding had followed it.
    switch (state)
    {
    // A lone final digit holds six bits, too few for a byte, so the input is rejected.
    case 1: 
      this.state = 6;
      return false;
    case 2: 
      output[outPos++] = ((byte)(value >> 4));
      break;
    case 3: 
      output[outPos++] = ((byte)(value >> 10));
      output[outPos++] = ((byte)(value >> 2));
      break;
    // Two digits and a single '=' without the second one are rejected; states 0 and 5 end normally
    // with nothing to flush.
    case 4: 
      this.state = 6;
      return false;
    default: 
      break;
    }
    this.state = state;
    this.outputLength = outPos;
    return true;
  }
  
  /**
   * Builds two 256-entry tables indexed by (input byte & 0xFF), which covers every value a byte
   * can take, standardTable first and then urlSafeTable.
   */
  static
  {
    int[] table = new int[256];
    table[0] = -1;
    table[1] = -1;
    table[2] = -1;
    table[3] = -1;
    table[4] = -1;
    table[5] = -1;
    table[6] = -1;
    table[7] = -1;
    table[8] = -1;
    table[9] = -1;
    table[10] = -1;
    table[11] = -1;
    table[12] = -1;
    table[13] = -1;
    table[14] = -1;
    table[15] = -1;
    table[16] = -1;
    table[17] = -1;
    table[18] = -1;
    table[19] = -1;
    table[20] = -1;
    table[21] = -1;
    table[22] = -1;
    table[23] = -1;
    table[24] = -1;
    table[25] = -1;
    table[26] = -1;
    table[27] = -1;
    table[28] = -1;
    table[29] = -1;
    table[30] = -1;
    table[31] = -1;
    table[32] = -1;
    table[33] = -1;
    table[34] = -1;
    table[35] = -1;
    table[36] = -1;
    table[37] = -1;
    table[38] = -1;
    table[39] = -1;
    table[40] = -1;
    table[41] = -1;
    table[42] = -1;
    table[43] = 62;
    table[44] = -1;
    table[45] = -1;
    table[46] = -1;
    table[47] = 63;
    table[48] = 52;
    table[49] = 53;
    table[50] = 54;
    table[51] = 55;
    table[52] = 56;
    table[53] = 57;
    table[54] = 58;
    table[55] = 59;
    table[56] = 60;
    table[57] = 61;
    table[58] = -1;
    table[59] = -1;
    table[60] = -1;
    table[61] = -2;
    table[62] = -1;
    table[63] = -1;
    table[64] = -1;
    table[66] = 1;
    table[67] = 2;
    table[68] = 3;
    table[69] = 4;
    table[70] = 5;
    table[71] = 6;
    table[72] = 7;
    table[73] = 8;
    table[74] = 9;
    table[75] = 10;
    table[76] = 11;
    table[77] = 12;
    table[78] = 13;
    table[79] = 14;
    table[80] = 15;
    table[81] = 16;
    table[82] = 17;
    table[83] = 18;
    table[84] = 19;
    table[85] = 20;
    table[86] = 21;
    table[87] = 22;
    table[88] = 23;
    table[89] = 24;
    table[90] = 25;
    table[91] = -1;
    table[92] = -1;
    table[93] = -1;
    table[94] = -1;
    table[95] = -1;
    table[96] = -1;
    table[97] = 26;
    table[98] = 27;
    table[99] = 28;
    table[100] = 29;
    table[101] = 30;
    table[102] = 31;
    table[103] = 32;
    table[104] = 33;
    table[105] = 34;
    table[106] = 35;
    table[107] = 36;
    table[108] = 37;
    table[109] = 38;
    table[110] = 39;
    table[111] = 40;
    table[112] = 41;
    table[113] = 42;
    table[114] = 43;
    table[115] = 44;
    table[116] = 45;
    table[117] = 46;
    table[118] = 47;
    table[119] = 48;
    table[120] = 49;
    table[121] = 50;
    table[122] = 51;
    table[123] = -1;
    table[124] = -1;
    table[125] = -1;
    table[126] = -1;
    table[127] = -1;
    table[128] = -1;
    table[129] = -1;
    table[130] = -1;
    table[131] = -1;
    table[132] = -1;
    table[133] = -1;
    table[134] = -1;
    table[135] = -1;
    table[136] = -1;
    table[137] = -1;
    table[138] = -1;
    table[139] = -1;
    table[140] = -1;
    table[141] = -1;
    table[142] = -1;
    table[143] = -1;
    table[144] = -1;
    table[145] = -1;
    table[146] = -1;
    table[147] = -1;
    table[148] = -1;
    table[149] = -1;
    table[150] = -1;
    table[151] = -1;
    table[152] = -1;
    table[153] = -1;
    table[154] = -1;
    table[155] = -1;
    table[156] = -1;
    table[157] = -1;
    table[158] = -1;
    table[159] = -1;
    table[160] = -1;
    table[161] = -1;
    table[162] = -1;
    table[163] = -1;
    table[164] = -1;
    table[165] = -1;
    table[166] = -1;
    table[167] = -1;
    table[168] = -1;
    table[169] = -1;
    table[170] = -1;
    table[171] = -1;
    table[172] = -1;
    table[173] = -1;
    table[174] = -1;
    table[175] = -1;
    table[176] = -1;
    table[177] = -1;
    table[178] = -1;
    table[179] = -1;
    table[180] = -1;
    table[181] = -1;
    table[182] = -1;
    table[183] = -1;
    table[184] = -1;
    table[185] = -1;
    table[186] = -1;
    table[187] = -1;
    table[188] = -1;
    table[189] = -1;
    table[190] = -1;
    table[191] = -1;
    table[192] = -1;
    table[193] = -1;
    table[194] = -1;
    table[195] = -1;
    table[196] = -1;
    table[197] = -1;
    table[198] = -1;
    table[199] = -1;
    table[200] = -1;
    table[201] = -1;
    table[202] = -1;
    table[203] = -1;
    table[204] = -1;
    table[205] = -1;
    table[206] = -1;
    table[207] = -1;
    table[208] = -1;
    table[209] = -1;
    table[210] = -1;
    table[211] = -1;
    table[212] = -1;
    table[213] = -1;
    table[214] = -1;
    table[215] = -1;
    table[216] = -1;
    table[217] = -1;
    table[218] = -1;
    table[219] = -1;
    table[220] = -1;
    table[221] = -1;
    table[222] = -1;
    table[223] = -1;
    table[224] = -1;
    table[225] = -1;
    table[226] = -1;
    table[227] = -1;
    table[228] = -1;
    table[229] = -1;
    table[230] = -1;
    table[231] = -1;
    table[232] = -1;
    table[233] = -1;
    table[234] = -1;
    table[235] = -1;
    table[236] = -1;
    table[237] = -1;
    table[238] = -1;
    table[239] = -1;
    table[240] = -1;
    table[241] = -1;
    table[242] = -1;
    table[243] = -1;
    table[244] = -1;
    table[245] = -1;
    table[246] = -1;
    table[247] = -1;
    table[248] = -1;
    table[249] = -1;
    table[250] = -1;
    table[251] = -1;
    table[252] = -1;
    table[253] = -1;
    table[254] = -1;
    table[255] = -1;
    standardTable = table;
    // A fresh array, so the two tables share no storage; they hold the same values except where
    // the digits 62 and 63 are assigned.
    table = new int[256];
    table[0] = -1;
    table[1] = -1;
    table[2] = -1;
    table[3] = -1;
    table[4] = -1;
    table[5] = -1;
    table[6] = -1;
    table[7] = -1;
    table[8] = -1;
    table[9] = -1;
    table[10] = -1;
    table[11] = -1;
    table[12] = -1;
    table[13] = -1;
    table[14] = -1;
    table[15] = -1;
    table[16] = -1;
    table[17] = -1;
    table[18] = -1;
    table[19] = -1;
    table[20] = -1;
    table[21] = -1;
    table[22] = -1;
    table[23] = -1;
    table[24] = -1;
    table[25] = -1;
    table[26] = -1;
    table[27] = -1;
    table[28] = -1;
    table[29] = -1;
    table[30] = -1;
    table[31] = -1;
    table[32] = -1;
    table[33] = -1;
    table[34] = -1;
    table[35] = -1;
    table[36] = -1;
    table[37] = -1;
    table[38] = -1;
    table[39] = -1;
    table[40] = -1;
    table[41] = -1;
    table[42] = -1;
    table[43] = -1;
    table[44] = -1;
    table[45] = 62;
    table[46] = -1;
    table[47] = -1;
    table[48] = 52;
    table[49] = 53;
    table[50] = 54;
    table[51] = 55;
    table[52] = 56;
    table[53] = 57;
    table[54] = 58;
    table[55] = 59;
    table[56] = 60;
    table[57] = 61;
    table[58] = -1;
    table[59] = -1;
    table[60] = -1;
    table[61] = -2;
    table[62] = -1;
    table[63] = -1;
    table[64] = -1;
    table[66] = 1;
    table[67] = 2;
    table[68] = 3;
    table[69] = 4;
    table[70] = 5;
    table[71] = 6;
    table[72] = 7;
    table[73] = 8;
    table[74] = 9;
    table[75] = 10;
    table[76] = 11;
    table[77] = 12;
    table[78] = 13;
    table[79] = 14;
    table[80] = 15;
    table[81] = 16;
    table[82] = 17;
    table[83] = 18;
    table[84] = 19;
    table[85] = 20;
    table[86] = 21;
    table[87] = 22;
    table[88] = 23;
    table[89] = 24;
    table[90] = 25;
    table[91] = -1;
    table[92] = -1;
    table[93] = -1;
    table[94] = -1;
    table[95] = 63;
    table[96] = -1;
    table[97] = 26;
    table[98] = 27;
    table[99] = 28;
    table[100] = 29;
    table[101] = 30;
    table[102] = 31;
    table[103] = 32;
    table[104] = 33;
    table[105] = 34;
    table[106] = 35;
    table[107] = 36;
    table[108] = 37;
    table[109] = 38;
    table[110] = 39;
    table[111] = 40;
    table[112] = 41;
    table[113] = 42;
    table[114] = 43;
    table[115] = 44;
    table[116] = 45;
    table[117] = 46;
    table[118] = 47;
    table[119] = 48;
    table[120] = 49;
    table[121] = 50;
    table[122] = 51;
    table[123] = -1;
    table[124] = -1;
    table[125] = -1;
    table[126] = -1;
    table[127] = -1;
    table[128] = -1;
    table[129] = -1;
    table[130] = -1;
    table[131] = -1;
    table[132] = -1;
    table[133] = -1;
    table[134] = -1;
    table[135] = -1;
    table[136] = -1;
    table[137] = -1;
    table[138] = -1;
    table[139] = -1;
    table[140] = -1;
    table[141] = -1;
    table[142] = -1;
    table[143] = -1;
    table[144] = -1;
    table[145] = -1;
    table[146] = -1;
    table[147] = -1;
    table[148] = -1;
    table[149] = -1;
    table[150] = -1;
    table[151] = -1;
    table[152] = -1;
    table[153] = -1;
    table[154] = -1;
    table[155] = -1;
    table[156] = -1;
    table[157] = -1;
    table[158] = -1;
    table[159] = -1;
    table[160] = -1;
    table[161] = -1;
    table[162] = -1;
    table[163] = -1;
    table[164] = -1;
    table[165] = -1;
    table[166] = -1;
    table[167] = -1;
    table[168] = -1;
    table[169] = -1;
    table[170] = -1;
    table[171] = -1;
    table[172] = -1;
    table[173] = -1;
    table[174] = -1;
    table[175] = -1;
    table[176] = -1;
    table[177] = -1;
    table[178] = -1;
    table[179] = -1;
    table[180] = -1;
    table[181] = -1;
    table[182] = -1;
    table[183] = -1;
    table[184] = -1;
    table[185] = -1;
    table[186] = -1;
    table[187] = -1;
    table[188] = -1;
    table[189] = -1;
    table[190] = -1;
    table[191] = -1;
    table[192] = -1;
    table[193] = -1;
    table[194] = -1;
    table[195] = -1;
    table[196] = -1;
    table[197] = -1;
    table[198] = -1;
    table[199] = -1;
    table[200] = -1;
    table[201] = -1;
    table[202] = -1;
    table[203] = -1;
    table[204] = -1;
    table[205] = -1;
    table[206] = -1;
    table[207] = -1;
    table[208] = -1;
    table[209] = -1;
    table[210] = -1;
    table[211] = -1;
    table[212] = -1;
    table[213] = -1;
    table[214] = -1;
    table[215] = -1;
    table[216] = -1;
    table[217] = -1;
    table[218] = -1;
    table[219] = -1;
    table[220] = -1;
    table[221] = -1;
    table[222] = -1;
    table[223] = -1;
    table[224] = -1;
    table[225] = -1;
    table[226] = -1;
    table[227] = -1;
    table[228] = -1;
    table[229] = -1;
    table[230] = -1;
    table[231] = -1;
    table[232] = -1;
    table[233] = -1;
    table[234] = -1;
    table[235] = -1;
    table[236] = -1;
    table[237] = -1;
    table[238] = -1;
    table[239] = -1;
    table[240] = -1;
    table[241] = -1;
    table[242] = -1;
    table[243] = -1;
    table[244] = -1;
    table[245] = -1;
    table[246] = -1;
    table[247] = -1;
    table[248] = -1;
    table[249] = -1;
    table[250] = -1;
    table[251] = -1;
    table[252] = -1;
    table[253] = -1;
    table[254] = -1;
    table[255] = -1;
    urlSafeTable = table;
  }
}
