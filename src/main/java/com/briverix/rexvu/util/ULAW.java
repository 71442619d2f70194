/*
 * Converts between 8-bit mu-law codes and 16-bit linear PCM samples; search picks the segment when
 * encoding.
 */
package com.briverix.rexvu.util;

public class ULAW{

	static int[] exp_lut = {
		0,132,396,924,1980,4092,8316,16764
	};
	
	static short[] seg_uend = {
		0x3F,0x7F,0xFF,0x1FF,0x3FF,0x7FF,
		0xFFF,0x1FFF
	};
	
	static final short BIAS = 0x84;
	static final short CLIP = 8159;
	
	public static short ulaw2linear(byte u_val)
	{
		short t;
		
		// Complement to obtain normal u-law value 
		u_val = (byte) ~u_val;
		
		// Extract and bias the quantization bits. Then 
		// shift up by the segment number and subtract out the bias.
		t = (short) ((((u_val & 0x000F) << 3) + BIAS)<<((u_val & 0x0070)>>4));
		
		// Bit 7 of the complemented code is the sign: 0xFF decodes to 0 and 0x00 to 132 - 32256 =
		// -32124.
		return (short) ((u_val & 0x0080)!=0? (BIAS-t) : (t-BIAS));
	}
	
	public static byte linear2ulaw(short pcm_val)
	{
		short	mask;
		short	seg;
		byte 	uval;
		
		// Get the sign and the magnitude of the value.
		pcm_val = (short) (pcm_val >> 2);
		if( pcm_val < 0 )
		{
			pcm_val = (short) -pcm_val;
			mask = 0x7F;
		}
		else
		{
			mask = 0xFF;
		}
		
		if ( pcm_val > CLIP ) pcm_val = CLIP;			// clip the magnitude
		// BIAS is quartered because the sample was shifted right by 2; input 0 becomes 33, segment
		// 0, code 0xFF.
		pcm_val += (BIAS >> 2);
		
		// Convert the scaled magnitude to segment number
		seg = search(pcm_val, seg_uend, (short) 8);
		
		// Combine the sign, segment, quantization bits;
		// and complement the code word.
		if ( seg >= 8 )						// out of range, return maximum value
		{	
			// Only the clipped maximum, 8159 + 33 = 8192, passes 0x1FFF, giving 0x80 for positive
			// and 0x00 for negative input.
			return (byte) (0x7F ^ mask);
		}
		else
		{
			uval = (byte) ((seg << 4) | ((pcm_val >> (seg + 1)) & 0xF));
			return (byte) (uval^mask);
		}		
	}
	
	/**
	 * Returns the first index whose bound is at least val, or size when val exceeds every bound.
	 */
	static short search(short val, short[] table, short size)
	{
		for ( short i = 0; i < size; i++ ) 
		{
			if (val <= table[i])
				return (short) (i);
		}
			
	    return (size);
	}
}
