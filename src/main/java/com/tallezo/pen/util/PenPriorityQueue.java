package com.tallezo.pen.util;

/**
 * An implementation of a priority queue with user-specified maximum size.
 * Insertion and removal operations are performed in O(log(n)).
 */
public class PenPriorityQueue
{
    /**
     * Array of values managed by the queue. 
     */
    protected Object[] nodeArray = null;

    /**
     * Array of comparison values managed by the queue. 
     */
    protected double[] valueArray = null;

    /**
     * Current size of this queue
     */
    protected int size = 0;   // Note, this is different from length

    /**
     * Creates a new priority queue with the specified size. The queue cannot hold
     * more than capacity elements; once it is full, a pushed element only enters
     * the queue if its comparison value is smaller than the largest value found
     * among the bottom elements, which it then replaces.
     *
     * @param capacity the desired capacity for this priority queue
     */
    public PenPriorityQueue(int capacity){
        // There is one slot beyond capacity. When the queue is full, push holds the new value in that
        // last index while it looks for a replacement target, and insert clears its object.
        nodeArray = new Object[capacity+1];
        valueArray = new double[capacity+1];
    }

    /**
     * Attempts to insert the specified object into this priority queue.
     * This operation will be successful when the queue is not full. If the
     * queue is at capacity, the value is compared with the largest value among
     * the bottom elements of the heap; if it is smaller, then the new element
     * replaces that element.
     *
     * @param newObj object to insert into the queue
     * @param newValue the comparison value for the object
     */
    public boolean push(Object newObj, double newValue){

        // The algorithm is as follows:
        // if (size < max length) then push node on the end of the nodes and heapify (like a normal insert)
        // else if (new node is smaller than the largest node at the bottom) then
        //   replace that node and heapify

        boolean pushed = false;
        int destIndex = -1;

        // Null objects are never queued. push returns false for them.
        if (newObj != null){
            if (size < (nodeArray.length-1)){
                // Not yet full, so the new element goes just past the last one and sifts up.
                destIndex = size;
                pushed = true;
            }
            else {
                destIndex = nodeArray.length-1;
                valueArray[destIndex] = newValue;
                // Full, so the extra slot and the lower part of the heap are scanned for the
                // largest value. The new element replaces it only if strictly smaller.
                for (int i=nodeArray.length-2; i >= ((nodeArray.length/2)-1); i--){
                    if (valueArray[destIndex] < valueArray[i]) destIndex = i;
                }
                if (valueArray[destIndex] > newValue){
                    pushed = true;
                }
            }
            if (pushed) insert(newObj, newValue, destIndex);
        }

        return pushed;
    }

    private void insert(Object newObj, double newValue, int destIndex){
        nodeArray[destIndex] = newObj;
        valueArray[destIndex] = newValue;

        // heapify
        int targetIndex = destIndex;
        while(targetIndex > 0){
            // The parent of index k is (k-1)/2. For example, 5 and 6 both have parent 2.
            int idx = (targetIndex-1) >> 1;     // this is the parent's index
            if (idx < 0) break;
            if (valueArray[targetIndex] < valueArray[idx]){
                // swap
                swap(targetIndex, idx);
            }
            targetIndex = idx;
        }
        // Once full, size stays at capacity, and the object in the spare slot is cleared.
        if (size < (nodeArray.length-1)) size++;
        else nodeArray[nodeArray.length-1] = null;
    }

    /**
     * Removes and returns the object with smallest comparison value in this queue.
     * If the queue is empty, it will return null.
     *
     * @return object with smallest comparison value
     */
    public Object pop(){
        Object obj = null;
        if (size > 0){
            size--;

            // swap out
            obj = nodeArray[0];
            nodeArray[0] = null;        // try to collect
            // The last element moves into the root, and the vacated slot at index size receives
            // the null set just above.
            swap(0, size);

            // sift the moved element down from the top
            if (size > 1){
                for (int i=0; i < size;){
                    // Children of i are 2i+1 and 2i+2. The smaller one is chosen so the smallest
                    // value keeps rising to the root.
                    int idx = 1 + (i << 1);
                    if (idx < (size-1) && valueArray[idx+1] < valueArray[idx]) idx++;
                    if (idx < size && valueArray[i] > valueArray[idx]){
                        // swap smaller child up
                        swap(i, idx);
                    }
                    else {
                        // done repairing heap
                        break;
                    }
                    i = idx;
                }
            }
        }
        return obj;
    }

    /**
     * Returns the smallest element that is stored in this priority queue.
     * 
     * @return the smallest element in this queue, or null it this queue is empty
     */
    public Object peek(){
        // This does not remove the element. An empty queue returns null because pop and
        // construction leave slot 0 null.
        return nodeArray[0];
    }

    private void swap(int i, int j){
        // Objects and values are parallel arrays and must always move together.
        Object obj = nodeArray[i];
        nodeArray[i] = nodeArray[j];
        nodeArray[j] = obj;
        
        double val = valueArray[i];
        valueArray[i] = valueArray[j];
        valueArray[j] = val;
    }

    /**
     * Returns true if this priority queue contains no elements.
     * @return true iff size == 0
     */
    public boolean isEmpty(){
        return size == 0;
    }
}
