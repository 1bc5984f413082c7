package unnamed;

import javax.microedition.rms.RecordStore;

/**
 * Record 1 holds the name, record 2 the item count, items start at record 3.
 */
public final class SaveStore {
    public RecordStore rs;
    public SaveStore()
    {
    	try{
    	rs=RecordStore.openRecordStore("ll",true);
    	// A new store gets 12 one-byte records: the name " " (read back as "" after trim), the
    	// count "0", and ten "0" item slots in records 3 to 12. Item numbers therefore run from 1
    	// to 10.
    	if(rs.getNumRecords()==0)
    	{
    		rs.addRecord(" ".getBytes(), 0, 1); 
    		rs.addRecord("0".getBytes(), 0, 1); 
    		rs.addRecord("0".getBytes(), 0, 1); 
    		rs.addRecord("0".getBytes(), 0, 1); 
    		rs.addRecord("0".getBytes(), 0, 1); 
    		rs.addRecord("0".getBytes(), 0, 1); 
    		rs.addRecord("0".getBytes(), 0, 1); 
    		rs.addRecord("0".getBytes(), 0, 1); 
    		rs.addRecord("0".getBytes(), 0, 1); 
    		rs.addRecord("0".getBytes(), 0, 1); 
    		rs.addRecord("0".getBytes(), 0, 1); 
    		rs.addRecord("0".getBytes(), 0, 1); 
    	}
    	// Every method opens and closes the store itself. Opens are counted, so each open needs
    	// its own close.
    	rs.closeRecordStore(); 
    	}
    	catch(Exception e){e.printStackTrace();} 
    }
    public final String getName()
    {
    	String name="";
    	try{
    		rs=RecordStore.openRecordStore("ll",true);
    		byte[] namet=rs.getRecord(1);
    		name=new String(namet); 
    		rs.closeRecordStore();
    		
    	}
    	catch(Exception e){e.printStackTrace();}
    	return name.trim();
    }
    public final void setName(String n)
    {
    	try{
    		rs=RecordStore.openRecordStore("ll",true);
    		rs.setRecord(1, n.getBytes(), 0, n.getBytes().length); 
    		rs.closeRecordStore();
    	}
    	catch(Exception e){e.printStackTrace();}
    }
	public final String getCount()
	{
		String count="";byte[] miget;
    	try{
    		rs=RecordStore.openRecordStore("ll",true);
    		miget=rs.getRecord(2);
    		count=new String(miget); 
    		rs.closeRecordStore();

    	}
    	catch(Exception e){e.printStackTrace();}
    	// Unlike getName, the count is returned untrimmed, and as "" if reading fails.
    	return count;
	}
	public final void addItem(String s)
    {
    	byte[] miget;
    	try{
    		rs=RecordStore.openRecordStore("ll",true);
    		miget=rs.getRecord(2);
    		String nc=new String(miget);int i=Integer.parseInt(nc);
    		// Count "2" becomes "3", and the item lands in record 5 (2+3).
    		nc=(1+i)+"";
    		// The item is written first, so a full store (no record 13) keeps its count.
    		rs.setRecord(2+Integer.parseInt(nc), s.getBytes(), 0, s.getBytes().length);
    		rs.setRecord(2, nc.getBytes(), 0, nc.length()); 
    	}
    	catch(Exception e){e.printStackTrace();}
    	finally{try{rs.closeRecordStore();}catch(Exception e){e.printStackTrace();}}
    }
    public final void setItem(int n,String s)
    {
    	
    	try{
    		rs=RecordStore.openRecordStore("ll",true);
    		 
    		rs.setRecord(2+n, s.getBytes(), 0, s.getBytes().length);
    		rs.closeRecordStore();	
    	}
    	catch(Exception e){e.printStackTrace();}
    }
    public final void removeItem(int n)
    {
    	
    	byte[] miget;
    	try{
    		rs=RecordStore.openRecordStore("ll",true);
    		miget=rs.getRecord(2);
    		String nc=new String(miget);int i=Integer.parseInt(nc);
    		nc=(i-1)+"";
    		rs.setRecord(2, nc.getBytes(), 0, nc.length()); 
    		i=Integer.parseInt(nc);
    		// Items after n move down one record. With count 3 and n=1, records 4 and 5 move to 3
    		// and 4, then record 5 is reset to "0".
    		for(int j=2+n;j<3+i;j++)
    		{
    			miget=rs.getRecord(j+1);
    			String no=new String(miget);
    			rs.setRecord(j, no.getBytes(), 0, no.length());
    		}
    		rs.setRecord(3+i, "0".getBytes(), 0, 1);
    		rs.closeRecordStore();

    	}
    	catch(Exception e){e.printStackTrace();}
    }
    public final String getItem(int n)
    {
    	
    	byte[] miget;String s="";
    	try{
    		rs = RecordStore.openRecordStore("ll", true);
    		miget=rs.getRecord(2+n);
    		s=new String(miget);
    		rs.closeRecordStore();
    	}
    	catch(Exception e){e.printStackTrace();}
    	return s;
    }
	 
    
}
