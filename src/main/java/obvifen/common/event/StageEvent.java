/*
 * Node in a singly linked list of stage events kept in ascending generationTime order. Each node
 * can hold target bodies and a BodyEvent, plus a creation time and a generation time. addNear
 * inserts a node after this one at its sorted position, and removeNext unlinks the node that
 * follows this one. A node made with only the two times carries no event or targets.
 */
package obvifen.common.event;

import obvifen.common.Body;

public class StageEvent {

	private long generationTime;
	private long createTime;
	
	/**
	 * Package-private link to the following node, and null at the end of the list.
	 */
	StageEvent next;

	
	private Body[] target;
	private BodyEvent bodyEvent;
	
	public StageEvent(long createTime, long generationTime){
		this.createTime = createTime;
		this.generationTime = generationTime;
	}
	
	public StageEvent(Body[] target, BodyEvent bodyEvent, long createTime, long generationTime){
		this.target = target;
		this.bodyEvent = bodyEvent;
		this.createTime = createTime;
		this.generationTime = generationTime;
	}
	
	public StageEvent getNext(){
		return next;
	}
	
	public void setGenerationTime(long generationTime){
		this.generationTime = generationTime;
	}
	
	/**
	 * Drops the immediate successor by linking to the node after it, or to null. Does nothing when
	 * there is no successor.
	 */
	public void removeNext(){
		if(next != null){
			if(next.next != null)
				next = next.next;
			else next = null;
		}
	}
	
	public long getGenerationTime(){
		return generationTime;
	}
	
	// generationTime の昇順を保つ位置に挿入する
	public void addNear(StageEvent se){
		if(next == null) next = se;
		else{
			// Ties go after existing equal times, because only a strictly greater time stops the
			// walk. For example, with times 5, 5 and 8 after this node, a new 5 lands between the
			// second 5 and the 8.
			if(se.getGenerationTime() >= next.getGenerationTime()){
				StageEvent n = this.next;
				while(true){
					// Reaching the tail means se has the largest time and is appended.
					if(n.next == null){
						n.next = se;
						break;
					}
					else if(se.getGenerationTime() < n.next.getGenerationTime()){
						se.next = n.next;
						n.next = se;
						break;
					}
					else n = n.next;
				}
			}
			else{
				// An earlier time than the current first node puts se right after this node.
				se.next = next;
				next = se;
			}
		}
	}
	
	public BodyEvent getBodyEvent() {
		return bodyEvent;
	}

	public Body[] getTargets() {
		return target;
	}

	public long getCreateTime() {
		return createTime;
	}

	/**
	 * Clears the link, the event and the targets. It does not unlink this node from whichever node
	 * points to it.
	 */
	public void dispose() {
		this.bodyEvent = null;
		this.next = null;
		this.target = null;
	}
}
