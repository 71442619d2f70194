/*
 * Keeps flags in the low 32 bits of a long: SetBit and SetBits write bits 0 to 31, the other
 * methods read them, and the public mask field lets callers read or replace the whole word.
 */
package com.briverix.rexvu.net;

public class Bitmask 
{
	public long mask;
	
	public Bitmask()
	{
		mask = 0;
	}
	
	public Bitmask( long val)
	{
		mask = val;
	}
	
	/**
	 * Indexes outside LSB()..MSB() are ignored without error.
	 */
	public void SetBit(int bitnum, boolean bitval)
	{
		if (bitnum < LSB() || bitnum > MSB()) return;
		
        long cmp = 1L << bitnum;
        
        if (bitval) 
        	mask |= cmp;
        else 
        	mask &= 0xFFFFFFFFFFFFFFFFl ^ cmp;
	}
	
	public void SetBits(boolean bitval, int begin, int end)
	{
		// -1 for begin or end picks the default bound, and end is exclusive, so (-1, -1) resolves
		// to 0 and 31 and touches bits 0 to 30; an end of 32 is needed to reach bit 31.
		int relBegin = (begin > -1) ? begin : LSB();
		int relEnd = (end > -1) ? end : MSB();
		
		if (relBegin < LSB() || relEnd > MAX_BIT_RANGE() || relBegin >= relEnd)
			return;
				
		for (int i = relBegin; i < relEnd; i++) {
			SetBit(i, bitval);
		}
	}
	
	public boolean GetBit(int bitnum)
    {
        return (mask & (1L << bitnum)) != 0;
    }
	
    public int GetFirstBitnum(boolean bitval, boolean fromLSB) 
    {
        // Stays -1 when no bit in 0..31 equals bitval; e.g. mask 0b100 with bitval true gives 2
        // from either end.
        int ret = -1;

        if (fromLSB) {
            for (int i = LSB(); i <= MSB(); i++) {
                if (IsMatch(i, bitval)) {
                    ret = i;
                    break;
                }
            }
        } else {
            for (int i = MSB(); i >= LSB(); i--) {
                if (IsMatch(i, bitval)) {
                    ret = i;
                    break;
                }
            }
        }

        return ret;
    }
	
	public boolean IsMatch(int bitnum, boolean bitval)
	{
		return GetBit(bitnum) == bitval;
	}
	
    public boolean IsAllMatch(boolean bitval, int begin, int end)
    {
        if (end == 0) return false;
        
        boolean ret = true;
        
        for (int i = begin; i < end; i++) {
            if (!IsMatch(i, bitval)) {
                ret = false;
                break;
            }
        }
        
        return ret;
    }
     
    private static int MAX_BIT_RANGE()
    {
        return 32;
    }
    
    private static int LSB()
    {
        return 0;
    }
    
    private static int MSB()
    {
        return MAX_BIT_RANGE() - 1;
    }
}
