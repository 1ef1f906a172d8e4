package obvifen.game.deathmatch;

import obvifen.common.Body;

import java.util.Comparator;

/**
 * Orders fire bodies first, missiles last, the rest by ascending y, with hash code breaking
 * remaining ties.
 */
public class BodyComparator  implements Comparator<Body>{
  public BodyComparator(){
    
  }
  
  public int compare(Body b1, Body b2){
    if(b1.equals(b2)) return 0;
    
    if(b1.getType()==BStageDM.TYPE_FIRE1 && b2.getType()!=BStageDM.TYPE_FIRE1) return -1;
    if(b1.getType()!=BStageDM.TYPE_FIRE1 && b2.getType()==BStageDM.TYPE_FIRE1) return 1;
    
    if(b1.getType()==BStageDM.TYPE_MISSILE1 && b2.getType()!=BStageDM.TYPE_MISSILE1) return 1;
    if(b1.getType()!=BStageDM.TYPE_MISSILE1 && b2.getType()==BStageDM.TYPE_MISSILE1) return -1;
    
    if(b1.getPosition().y>b2.getPosition().y) return 1;
    if(b1.getPosition().y<b2.getPosition().y) return -1;
    
    return b1.hashCode()-b2.hashCode();
    
  }
}
