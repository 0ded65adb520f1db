/**
* Class that represents a data object from one disk sector.
*
*/
class Sector extends Disk {
   /**
    * Set by setSectorData to a copy of the given array, not the caller's array itself.
    */
   private byte sector[] = new byte[255];
   
   public void setSectorData(byte[] data) {
      sector = data.clone();
   }
   
}
