/**
* Class that represents a data object from one disk sector.
*
*/
class Sector extends Disk {
   /**
    * Replaced by setSectorData, which holds a copy of the given array rather than the caller's
    * array.
    */
   private byte sector[] = new byte[255];
   
   public void setSectorData(byte[] data) {
      sector = data.clone();
   }
   
}
