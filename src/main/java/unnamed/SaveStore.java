/*
 * Keeps a name and a list of item strings in a record store, opening and closing it inside each
 * call. The constructor seeds an empty store with twelve records: a space for the name, "0" as the
 * count in record 2, and ten "0" slots, so items 1 to 10 live at records 3 to 12. Failures are
 * printed, and the getters then return "".
 */
package unnamed;

import javax.microedition.rms.RecordStore;

/**
 * Record 1 holds the name, record 2 the item count, items start at record 3.
 */
public final class SaveStore {
    /**
     * Every method reassigns this field, and it only refers to an open store during a call.
     */
    public RecordStore rs;
    public SaveStore()
    {
    	try{
    	rs=RecordStore.openRecordStore("ll",true);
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
    	rs.closeRecordStore(); 
    	}
    	catch(Exception e){e.printStackTrace();} 
    }
    public final String getName()
    {
    	String name="";
    	try{
    		rs=RecordStore.openRecordStore("ll",true);
    		byte[] data=rs.getRecord(1);
    		name=new String(data); 
    		rs.closeRecordStore();
    		
    	}
    	catch(Exception e){e.printStackTrace();}
    	// Trimming turns the seeded single space into "", so a fresh store has no name.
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
		String count="";byte[] data;
    	try{
    		rs=RecordStore.openRecordStore("ll",true);
    		data=rs.getRecord(2);
    		count=new String(data); 
    		rs.closeRecordStore();

    	}
    	catch(Exception e){e.printStackTrace();}
    	// The count comes back as the stored decimal text, not as a number.
    	return count;
	}
	public final void addItem(String s)
    {
    	byte[] data;
    	try{
    		rs=RecordStore.openRecordStore("ll",true);
    		data=rs.getRecord(2);
    		String count=new String(data);int i=Integer.parseInt(count);
    		// Example: count "2" becomes "3" and the item goes to record 2+3=5.
    		count=(1+i)+"";
    		// The item is written first, so a full store (no record 13) keeps its count.
    		rs.setRecord(2+Integer.parseInt(count), s.getBytes(), 0, s.getBytes().length);
    		rs.setRecord(2, count.getBytes(), 0, count.length()); 
    	}
    	catch(Exception e){e.printStackTrace();}
    	finally{try{rs.closeRecordStore();}catch(Exception e){e.printStackTrace();}}
    }
    /**
     * Overwrites item n at record 2+n and leaves the count unchanged.
     */
    public final void setItem(int n,String s)
    {
    	
    	try{
    		rs=RecordStore.openRecordStore("ll",true);
    		 
    		rs.setRecord(2+n, s.getBytes(), 0, s.getBytes().length);
    		rs.closeRecordStore();	
    	}
    	catch(Exception e){e.printStackTrace();}
    }
    /**
     * Example with count 3 and n=1: the count becomes 2, records 3 and 4 take the contents of 4
     * and 5, and record 5 is reset to "0", which closes the gap.
     */
    public final void removeItem(int n)
    {
    	
    	byte[] data;
    	try{
    		rs=RecordStore.openRecordStore("ll",true);
    		data=rs.getRecord(2);
    		String count=new String(data);int i=Integer.parseInt(count);
    		count=(i-1)+"";
    		rs.setRecord(2, count.getBytes(), 0, count.length()); 
    		i=Integer.parseInt(count);
    		for(int j=2+n;j<3+i;j++)
    		{
    			data=rs.getRecord(j+1);
    			String item=new String(data);
    			rs.setRecord(j, item.getBytes(), 0, item.length());
    		}
    		rs.setRecord(3+i, "0".getBytes(), 0, 1);
    		rs.closeRecordStore();

    	}
    	catch(Exception e){e.printStackTrace();}
    }
    public final String getItem(int n)
    {
    	
    	byte[] data;String s="";
    	try{
    		rs = RecordStore.openRecordStore("ll", true);
    		// Item n is at record 2+n and is returned untrimmed.
    		data=rs.getRecord(2+n);
    		s=new String(data);
    		rs.closeRecordStore();
    	}
    	catch(Exception e){e.printStackTrace();}
    	return s;
    }
	 
    
}
