/*
 * Saves player settings and two bit-flag words to record 1 of the "sjol" record store, and loads
 * them back. It writes fields of ActionDispatcher2, ServerInfo and Display2 in a fixed order, so
 * load and save must use the same sequence. syncFromGame copies the player's ability flags and
 * then saves. Any exception is swallowed, so fields not yet reached keep their previous values.
 */
package game3;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

import javax.microedition.rms.RecordStore;

public final class SaveData {
 /**
  * Holds one on/off bit per channel, changed through setChannelOn and read through isChannelOn.
  */
 private static int flagsA;
 public static String data;
 private static int flags;

 public static void setChannelOn(boolean value, int bit){ 
  flagsA=MathUtil.setBit(value,bit,flagsA); 
 }
 public static boolean isChannelOn(int x){ 
  return MathUtil.hasBit(x,flagsA); 
 }
 public static int getFlags(){ return flags; }
 public static void setFlags(int v){ flags=v; }
 public static boolean hasFlag(int x){ 
  return MathUtil.hasBit(x,flags); 
 }
 public static void syncFromGame(){
  MapObject obj=ActionDispatcher2.player;
  if(obj==null){ return; }
  flags=obj.getAbilityFlags();
  save();
 }
 public static int buildFlags(){
  int r=0;
  // Keeps only bits 18 to 30 of flags; for example, flags=0x40000001 yields 0x40000000.
  for(int i=18;i<=30;i++){
   int f=1<<i;
   if(MathUtil.hasBit(f,flags)){
    r|=f;
   }
  }
  return r;
 }
 public static void load(){
  DataInputStream da=null;
  ByteArrayInputStream in=null;
  try{
   byte[] b=readRecord("sjol",0);
   if(b!=null){
    in=new ByteArrayInputStream(b);
    da=new DataInputStream(in);
    // The read order must match save field for field; a mismatch throws and leaves the later
    // fields unread.
    ActionDispatcher2.username=da.readUTF();
    ActionDispatcher2.paused=da.readBoolean();
    ActionDispatcher2.password=da.readUTF();
    ActionDispatcher2.hintText=ActionDispatcher2.username;
    ActionDispatcher2.detailText=ActionDispatcher2.password;
    ServerInfo.load(da);
    Display2.enabled=da.readBoolean();
    ActionDispatcher2.mode=da.readInt();
    flags=da.readInt();
    flagsA=da.readInt();
    data=da.readUTF();
   }
  }catch(Exception e){}
  MathUtil.closeQuietly(da);
  MathUtil.closeQuietly(in);
  // When neither bit 29 nor bit 30 is set, bit 29 becomes the default
  if(!MathUtil.isCameraSupported()){
   int bit=0x20000000;
   if(!MathUtil.hasBit(bit,flags)){
    bit=1<<30;
    if(!MathUtil.hasBit(bit,flags)){
     flags|=(1<<29);
    }
   }
  }
 }
		
		
 public static void save(){
  DataOutputStream da = null;
  ByteArrayOutputStream in=null;
  try{
   in=new ByteArrayOutputStream();
   da=new DataOutputStream(in);
   da.writeUTF(ActionDispatcher2.username.trim());
   da.writeBoolean(ActionDispatcher2.paused);
   // The password is stored only while paused is true; otherwise an empty string keeps the field
   // present for load.
   if(ActionDispatcher2.paused){
    da.writeUTF(ActionDispatcher2.password.trim());
   }else{
    da.writeUTF("");
   }
   ServerInfo.save(da);
   da.writeBoolean(Display2.enabled);
   da.writeInt(ActionDispatcher2.mode);
   da.writeInt(flags);
   da.writeInt(flagsA);
   // writeUTF throws on a null data (as after clears), and then no record is written.
   da.writeUTF(data);
   writeRecord("sjol",0,in.toByteArray());
  }catch(Exception ex){
  }
  MathUtil.closeQuietly(da);
  MathUtil.closeQuietly(in);
 }

 private static byte[] readRecord(String name,int index){
  RecordStore store = null;
  try{
   store=RecordStore.openRecordStore(name,true);
   int total = store.getNumRecords();
   // Record IDs start at 1, so index 0 maps to record 1; an empty store yields null.
   if(total==0|| index+1>total){ return null; }
   byte[] r=store.getRecord(index+1);
   return r;
  }catch(Exception e){ 
  }finally{ 
   closeStore(store); 
  }
  return null;
 }

 private static void writeRecord(String name,int index,byte[]data){
  RecordStore store = null;
  try{
   // Opened without create, so the store must already exist; readRecord's open with create=true
   // ensures this once load has run.
   store=RecordStore.openRecordStore(name,false);
   int total=store.getNumRecords();
   // With zero records the padding loop does not run, and the data becomes record 1.
   if(total<=0){
    for(;total<0;total++){
     store.addRecord(null,0,0);
    }
    store.addRecord(data,0,data.length);
   }else{
    store.setRecord(index+1,data,0,data.length);
   }
  }catch(Exception e){ 
  }
  closeStore(store);
 }

 private static final void closeStore(RecordStore store){
  try{
   if(store!=null){ store.closeRecordStore(); }
  }catch(Exception e){ 
  }
 }
		
		
 public static void cinitclone(){
  data="";
 }
 public static void clears(){
  flagsA=0;
  data=null;
  flags=0;
 }
 static{ 
  // Registers the class and starts data as an empty string so that save can write it.
  Static.regClass(0); 
  cinitclone(); 
 }
}
