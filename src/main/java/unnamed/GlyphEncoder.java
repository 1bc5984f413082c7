/*
 * Turns a text into glyph indices, one per character plus a trailing sentinel, and leaves them in
 * the public codes array for the caller to read after encode. Each call replaces the array. Most
 * characters choose between two or four codes: two-form ones look only at whether the previous
 * character joins (isJoining), and four-form ones also look at whether the next character accepts
 * a join (isLeading). Lowercase a to j go through insertCode, which moves each new code in front
 * of any run of a to j codes just before it.
 */
package unnamed;

/**
 * <p>Maps input characters to glyph indices of the font sheet.</p>
 */
public final class GlyphEncoder {
	//Fields
	public int[] codes;
	//Constructors
	public GlyphEncoder()
	{
		
	}
	
	/**
	 * Example "kn": k at 0 has no predecessor, giving 2. n follows k, which isJoining rejects, and
	 * precedes the sentinel, which isLeading rejects, giving 11. The sentinel gives 0x7E, so codes
	 * is {2, 11, 0x7E}.
	 */
	public final void encode(String text)
	{
		char[] chars;
		//Trailing "V" terminates the text so chars[i+1] always exists
		text=text+"V";
		//One code per character
		codes=new int[text.length()];
		// The bound includes the sentinel, so every real character has a chars[i+1], and the
		// sentinel's own case reads no neighbour.
		for(int i=0;i<text.length();i++)
		{
			chars=text.toCharArray();
			// Characters with no case keep the 0 the new array starts with.
			switch(chars[i])
			{
				case '0':
				// Two-form characters choose only by the previous character, and position 0 counts
				// as having no joining predecessor.
				if(i==0||!isJoining(chars[i-1]))codes[i]=0x88;
				else codes[i]=0x89;
				break;
				case '1':
				// Digits 1 to 5 take one fixed code whatever their neighbours, and the codes are
				// not in digit order: 2 gives 0x8C and 3 gives 0x8B.
				codes[i]=0x8A;
				break;
				case '2':
				codes[i]=0x8C;
				break;
				case '3':
				codes[i]=0x8B;
				break;
				case '4':
				codes[i]=0x8D;
				break;
				case '5':
				codes[i]=0x8E;
				break;
				case 'A':
				if(i==0||!isJoining(chars[i-1]))
				{
					// isJoining(chars[i]) always holds for the four-form letters, so only chars[i+1]
					// picks the form. The sentinel 'V' never leads, so the last letter takes its
					// non-leading code.
					if(isJoining(chars[i])&&isLeading(chars[i+1]))codes[i]=0x32;
					else codes[i]=0x35;
				}
				else
				{
					// The four-form pattern is the same for these letters: base when nothing joins
					// before and the next character leads, base+3 when neither holds, base+1 when
					// both hold, and base+2 when only the previous character joins. For A the base
					// is 0x32.
					if(isJoining(chars[i])&&isLeading(chars[i+1]))codes[i]=0x33;
					else codes[i]=0x34;
				}
				break;
				case 'B':
				if(i==0||!isJoining(chars[i-1]))
				{
					if(isJoining(chars[i])&&isLeading(chars[i+1]))codes[i]=0x36;
					else codes[i]=0x39;
				}
				else
				{
					if(isJoining(chars[i])&&isLeading(chars[i+1]))codes[i]=0x37;
					else codes[i]=0x38;
				}
				break;
				case 'C':
				if(i==0||!isJoining(chars[i-1]))
				{
					if(isJoining(chars[i])&&isLeading(chars[i+1]))codes[i]=0x3A;
					else codes[i]=0x3D;
				}
				else
				{
					if(isJoining(chars[i])&&isLeading(chars[i+1]))codes[i]=0x3B;
					else codes[i]=0x3C;
				}
				break;
				case 'D':
				if(i==0||!isJoining(chars[i-1]))codes[i]=0x3E;
				else codes[i]=0x3F;
				break;
				case 'E':
				if(i==0||!isJoining(chars[i-1]))codes[i]=0x40;
				else codes[i]=0x41;
				break;
				case 'F':
				if(i==0||!isJoining(chars[i-1]))
				{
					if(isJoining(chars[i])&&isLeading(chars[i+1]))codes[i]=0x42;
					else codes[i]=0x45;
				}
				else
				{
					if(isJoining(chars[i])&&isLeading(chars[i+1]))codes[i]=0x43;
					else codes[i]=0x44;
				}
				break;
				case 'G':
				if(i==0||!isJoining(chars[i-1]))
				{
					if(isJoining(chars[i])&&isLeading(chars[i+1]))codes[i]=0x46;
					else codes[i]=0x49;
				}
				else
				{
					if(isJoining(chars[i])&&isLeading(chars[i+1]))codes[i]=0x47;
					else codes[i]=0x48;
				}
				break;
				case 'H':
				if(i==0||!isJoining(chars[i-1]))
				{
					if(isJoining(chars[i])&&isLeading(chars[i+1]))codes[i]=0x4A;
					else codes[i]=0x4D;
				}
				else
				{
					if(isJoining(chars[i])&&isLeading(chars[i+1]))codes[i]=0x4B;
					else codes[i]=0x4C;
				}
				break;
				case 'I':
				if(i==0||!isJoining(chars[i-1]))
				{
					if(isJoining(chars[i])&&isLeading(chars[i+1]))codes[i]=0x4E;
					else codes[i]=0x51;
				}
				else
				{
					if(isJoining(chars[i])&&isLeading(chars[i+1]))codes[i]=0x4F;
					else codes[i]=0x50;
				}
				break;
				case 'J':
				if(i==0||!isJoining(chars[i-1]))
				{
					if(isJoining(chars[i])&&isLeading(chars[i+1]))codes[i]=0x52;
					else codes[i]=0x55;
				}
				else
				{
					if(isJoining(chars[i])&&isLeading(chars[i+1]))codes[i]=0x53;
					else codes[i]=0x54;
				}
				break;
				case 'K':
				if(i==0||!isJoining(chars[i-1]))
				{
					if(isJoining(chars[i])&&isLeading(chars[i+1]))codes[i]=0x56;
					else codes[i]=0x59;
				}
				else
				{
					if(isJoining(chars[i])&&isLeading(chars[i+1]))codes[i]=0x57;
					else codes[i]=0x58;
				}
				break;
				case 'L':
				if(i==0||!isJoining(chars[i-1]))
				{
					if(isJoining(chars[i])&&isLeading(chars[i+1]))codes[i]=0x5A;
					else codes[i]=0x5D;
				}
				else
				{
					if(isJoining(chars[i])&&isLeading(chars[i+1]))codes[i]=0x5B;
					else codes[i]=0x5C;
				}
				break;
				case 'M':
				if(i==0||!isJoining(chars[i-1]))
				{
					if(isJoining(chars[i])&&isLeading(chars[i+1]))codes[i]=0x5E;
					else codes[i]=0x61;
				}
				else
				{
					if(isJoining(chars[i])&&isLeading(chars[i+1]))codes[i]=0x5F;
					else codes[i]=0x60;
				}
				break;
				case 'N':
				if(i==0||!isJoining(chars[i-1]))
				{
					if(isJoining(chars[i])&&isLeading(chars[i+1]))codes[i]=0x62;
					else codes[i]=0x65;
				}
				else
				{
					if(isJoining(chars[i])&&isLeading(chars[i+1]))codes[i]=0x63;
					else codes[i]=0x64;
				}
				break;
				case 'O':
				if(i==0||!isJoining(chars[i-1]))codes[i]=0x66;
				else codes[i]=0x67;
				break;
				case 'P':
				if(i==0||!isJoining(chars[i-1]))
				{
					if(isJoining(chars[i])&&isLeading(chars[i+1]))codes[i]=0x68;
					else codes[i]=0x6B;
				}
				else
				{
					if(isJoining(chars[i])&&isLeading(chars[i+1]))codes[i]=0x69;
					else codes[i]=0x6A;
				}
				break;
				case 'Q':
				if(i==0||!isJoining(chars[i-1]))
				{
					if(isJoining(chars[i])&&isLeading(chars[i+1]))codes[i]=0x6C;
					else codes[i]=0x6F;
				}
				else
				{
					if(isJoining(chars[i])&&isLeading(chars[i+1]))codes[i]=0x6D;
					else codes[i]=0x6E;
				}
				break;
				case 'R':
				// R, S, T, U, V and W each have a single code, and these are not in letter order.
				codes[i]=0x73;
				break;
				case 'S':
				codes[i]=0x72;
				break;
				case 'T':
				codes[i]=0x70;
				break;
				case 'U':
				codes[i]=0x71;
				break;
				case 'V':
				codes[i]=0x7E;
				break;
				case 'W':
				codes[i]=0x7F;
				break;
				case 'X':
				if(i==0||!isJoining(chars[i-1]))codes[i]=0x80;
				else codes[i]=0x81;
				break;
				case 'Y':
				if(i==0||!isJoining(chars[i-1]))codes[i]=0x82;
				else codes[i]=0x83;
				break;
				case 'Z':
				if(i==0||!isJoining(chars[i-1]))
				{
					// Z keeps the four branches but orders its codes differently: 0x86 and 0x84
					// from a fresh start, and 0x87 and 0x85 after a joining character.
					if(isJoining(chars[i])&&isLeading(chars[i+1]))codes[i]=0x86;
					else codes[i]=0x84;
				}
				else
				{
					if(isJoining(chars[i])&&isLeading(chars[i+1]))codes[i]=0x87;
					else codes[i]=0x85;
				}
				break;
				case 'a':
				// a to j produce 0x74 to 0x7D, exactly the range isLinkCode accepts, so insertCode
				// reorders a run of them as it grows.
				insertCode(i,0x74);
				break;
				case 'b':
				insertCode(i,0x75);
				break;
				case 'c':
				insertCode(i,0x76);
				break;
				case 'd':
				insertCode(i,0x77);
				break;
				case 'e':
				insertCode(i,0x78);
				break;
				case 'f':
				insertCode(i,0x79);
				break;
				case 'g':
				insertCode(i,0x7A);
				break;
				case 'h':
				insertCode(i,0x7B);
				break;
				case 'i':
				insertCode(i,0x7C);
				break;
				case 'j':
				insertCode(i,0x7D);
				break;
				case 'k':
				if(i==0||!isJoining(chars[i-1]))codes[i]=2;
				else codes[i]=3;
				break;
				case 'l':
				// l's two codes run the other way from k's: 1 without a joining predecessor and 0
				// with one.
				if(i==0||!isJoining(chars[i-1]))codes[i]=1;
				else codes[i]=0;
				break;
				case 'm':
				if(i==0||!isJoining(chars[i-1]))
				{
					if(isJoining(chars[i])&&isLeading(chars[i+1]))codes[i]=4;
					else codes[i]=7;
				}
				else
				{
					// Example "mm": the first m starts the text and the second m leads, giving 4.
					// The second m follows a joining m and precedes the sentinel, giving 6.
					if(isJoining(chars[i])&&isLeading(chars[i+1]))codes[i]=5;
					else codes[i]=6;
				}
				break;
				case 'n':
				if(i==0||!isJoining(chars[i-1]))
				{
					if(isJoining(chars[i])&&isLeading(chars[i+1]))codes[i]=8;
					else codes[i]=11;
				}
				else
				{
					if(isJoining(chars[i])&&isLeading(chars[i+1]))codes[i]=9;
					else codes[i]=10;
				}
				break;
				case 'o':
				if(i==0||!isJoining(chars[i-1]))
				{
					if(isJoining(chars[i])&&isLeading(chars[i+1]))codes[i]=12;
					else codes[i]=15;
				}
				else
				{
					if(isJoining(chars[i])&&isLeading(chars[i+1]))codes[i]=13;
					else codes[i]=14;
				}
				break;
				case 'p':
				if(i==0||!isJoining(chars[i-1]))
				{
					if(isJoining(chars[i])&&isLeading(chars[i+1]))codes[i]=16;
					else codes[i]=19;
				}
				else
				{
					if(isJoining(chars[i])&&isLeading(chars[i+1]))codes[i]=17;
					else codes[i]=18;
				}
				break;
				case 'q':
				if(i==0||!isJoining(chars[i-1]))
				{
					if(isJoining(chars[i])&&isLeading(chars[i+1]))codes[i]=20;
					else codes[i]=23;
				}
				else
				{
					if(isJoining(chars[i])&&isLeading(chars[i+1]))codes[i]=21;
					else codes[i]=22;
				}
				break;
				case 'r':
				if(i==0||!isJoining(chars[i-1]))
				{
					if(isJoining(chars[i])&&isLeading(chars[i+1]))codes[i]=24;
					else codes[i]=27;
				}
				else
				{
					if(isJoining(chars[i])&&isLeading(chars[i+1]))codes[i]=25;
					else codes[i]=26;
				}
				break;
				case 's':
				if(i==0||!isJoining(chars[i-1]))
				{
					if(isJoining(chars[i])&&isLeading(chars[i+1]))codes[i]=28;
					else codes[i]=31;
				}
				else
				{
					if(isJoining(chars[i])&&isLeading(chars[i+1]))codes[i]=29;
					else codes[i]=30;
				}
				break;
				case 't':
				if(i==0||!isJoining(chars[i-1]))
				{
					if(isJoining(chars[i])&&isLeading(chars[i+1]))codes[i]=32;
					else codes[i]=35;
				}
				else
				{
					if(isJoining(chars[i])&&isLeading(chars[i+1]))codes[i]=33;
					else codes[i]=34;
				}
				break;
				case 'u':
				if(i==0||!isJoining(chars[i-1]))codes[i]=36;
				else codes[i]=37;
				break;
				case 'v':
				if(i==0||!isJoining(chars[i-1]))codes[i]=38;
				else codes[i]=39;
				break;
				case 'w':
				if(i==0||!isJoining(chars[i-1]))codes[i]=40;
				else codes[i]=41;
				break;
				case 'x':
				if(i==0||!isJoining(chars[i-1]))codes[i]=42;
				else codes[i]=43;
				break;
				case 'y':
				if(i==0||!isJoining(chars[i-1]))codes[i]=44;
				else codes[i]=45;
				break;
				case 'z':
				if(i==0||!isJoining(chars[i-1]))
				{
					if(isJoining(chars[i])&&isLeading(chars[i+1]))codes[i]=46;
					else codes[i]=49;
				}
				else
				{
					if(isJoining(chars[i])&&isLeading(chars[i+1]))codes[i]=47;
					else codes[i]=48;
				}
				break;
			}
		}
	}
	//Methods
	private void insertCode(int index,int code)
	{
		for(int i=index;i>=0;i--)
		{
			// Testing i==0 first keeps codes[i-1] from being read at slot 0.
			if(i==0||!isLinkCode(codes[i-1]))
			{
				codes[i]=code;
				break;
			}
			else if(i>0&&isLinkCode(codes[i-1]))
			{
				codes[i]=codes[i-1];
			}
		}
	}
	/**
	 * Returns false for the digits 0 to 5 and for k, l, O, u to y, a to j and R to Y. It returns
	 * true for any other character, including ones encode has no case for.
	 */
	private static boolean isJoining(char character)
	{
		if(character=='k'||character=='l'||character=='u'||character=='v'||
		  character=='w'||character=='x'||character=='y'||
		  character=='O'||character=='a'||character=='b'||character=='c'||character=='d'||character=='e'||character=='f'||
		  character=='g'||character=='h'||character=='i'||character=='j'||character=='V'||character=='S'||
		  character=='U'||character=='T'||character=='R'||character=='W'||character=='X'||character=='Y')
		return false; else if(character=='0'||character=='1'||character=='2'||character=='3'||character=='4'||character=='5') return false;
		
		else return true;
	}
	/**
	 * Returns false for a to j, R to W and digits 1 to 5. Unlike isJoining it returns true for 0,
	 * X, Y, O, k, l and u to y, so a four-form letter before one of those takes its leading-side
	 * form.
	 */
	private static boolean isLeading(char character)
	{
		if(character=='a'||character=='b'||
		  character=='c'||character=='d'||character=='e'||character=='f'||
		  character=='g'||character=='h'||character=='i'||character=='j'||character=='V'||character=='S'||
		  character=='U'||character=='T'||character=='R'||character=='W') return false;
		else if(character=='1'||character=='2'||character=='3'||character=='4'||character=='5') return false;
		else return true;
	}
	private static boolean isLinkCode(int code)
	{
		// The range is 0x74 to 0x7D inclusive, and the sentinel's 0x7E falls just outside it.
		if(code<=0x7D&&code>=0x74)return true;
		else return false;
	}
}
