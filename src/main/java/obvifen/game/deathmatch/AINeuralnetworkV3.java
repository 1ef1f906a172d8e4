/*
 * Drives a game body with a feed-forward neural network and can log training pairs to disk. Each
 * tick, input() sorts the stage's bodies by type and nearness, packs them into a fixed 381-value
 * vector and hands it to the network. getAIOutput() then runs the network and turns its eight
 * outputs into a movement vector, an aim point and an action. inputDesired() encodes a given
 * AIOutput as targets on the same scale and, while recording is on, writeRecord() appends the
 * latest input/target pair to a gzip file opened by setRecordAI(true). Call input() before
 * getAIOutput() or inputDesired(), since both use the output object and position it stores.
 */
package obvifen.game.deathmatch;

import obvifen.common.ai.AIInterface;
import obvifen.common.ai.AIOutput;
import obvifen.common.ai.BStageInfoForAI;
import obvifen.common.ai.BodyInfoForAI;
import obvifen.common.ai.BodyInfoForAIComparator;
import obvifen.common.ai.InvalidAIData;

import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Iterator;
import java.util.TreeSet;
import java.util.zip.GZIPOutputStream;

import neuralnetwork.NeuralNetwork;

public class AINeuralnetworkV3 extends AIInterface {
    /**
     * The four leading inputs are the clamped action lock and three time sawtooths, laid out in
     * input() ahead of the own-body block.
     */
    public static final int TIMER_NUM=4;

    /**
     * The own-body block is a constant 1.0 followed by velocity, armor and three option values;
     * our own position is left out because every other slot is measured relative to it.
     */
    public static final int MYBODY_PN = 7;
    
    /**
     * Each *_NUM is how many of the nearest bodies of one type get slots, and each *_PN is how
     * many inputs one slot takes; the first input of every slot is a 1.0/0.0 presence flag.
     */
    public static final int SITE_WALL_NUM = 20;
    public static final int SITE_WALL_PN = 3;
    public static final int SITE_SOFTWALL_NUM = 10;
    public static final int SITE_SOFTWALL_PN = 4;
    public static final int SITE_ITEM_NUM = 3;
    public static final int SITE_ITEM_PN = 3;
    public static final int SITE_BODY_NUM = 5;
    public static final int SITE_BODY_PN = 9;
    public static final int SITE_MISSLE_NUM = 10;
    public static final int SITE_MISSLE_PN = 6;
    public static final int SITE_BOM_NUM = 10;
    public static final int SITE_BOM_PN = 6;
    public static final int SITE_SLUG_NUM = 3;
    public static final int SITE_SLUG_PN = 6;
    public static final int SITE_HOMING_NUM = 3;
    public static final int SITE_HOMING_PN = 6;
    public static final int SITE_FIRE_NUM = 10;
    public static final int SITE_FIRE_PN = 6;
    
    /**
     * The sum is 381: 4 timer + 7 own body + 60 wall + 40 soft-wall + 9 item + 45 player + 60
     * missile + 60 bomb + 18 slug + 18 homing + 60 fire inputs, which is the offset that input()
     * checks at its end.
     */
    public static final int INTPUT_NEURON_NUM =
        MYBODY_PN +
        SITE_WALL_NUM * SITE_WALL_PN +
        SITE_SOFTWALL_NUM * SITE_SOFTWALL_PN +
        SITE_ITEM_NUM * SITE_ITEM_PN +
        SITE_BODY_NUM * SITE_BODY_PN +
        SITE_MISSLE_NUM * SITE_MISSLE_PN +
        SITE_HOMING_NUM * SITE_HOMING_PN +
        SITE_BOM_NUM * SITE_BOM_PN +
        SITE_HOMING_NUM * SITE_HOMING_PN +
        SITE_FIRE_NUM * SITE_FIRE_PN
        + TIMER_NUM;
    
    /**
     * Outputs 0-1 are velocity, 2-3 the aim offset from our position, and 4-7 one score per
     * action.
     */
    public static final int OUTPUT_NEURON_NUM = 8;
        
    
    private NeuralNetwork network;
    
    /**
     * There is one distance-ordered set per body type, each cleared and refilled on every input()
     * call.
     */
    private TreeSet<BodyInfoForAI> wallSorter;
    private TreeSet<BodyInfoForAI> softwallSorter;
    private TreeSet<BodyInfoForAI> itemSorter;
    private TreeSet<BodyInfoForAI> manSorter;
    private TreeSet<BodyInfoForAI> missileSorter;
    private TreeSet<BodyInfoForAI> bomSorter;
    private TreeSet<BodyInfoForAI> slugSorter;
    private TreeSet<BodyInfoForAI> homingSorter;
    private TreeSet<BodyInfoForAI> fireSorter;
    private BodyInfoForAIComparator comparator;
    /**
     * These buffers are reused: inputValues goes to the network each tick and desiredValues holds
     * the last training target, and writeRecord() writes both as they stand.
     */
    private double[] inputValues;
    private double[] desiredValues;
    
    private DataOutputStream recordStream;
    private boolean recordAI = false;
    
    /**
     * Time of the last written record, used by the 100-unit throttle in writeRecord(); because it
     * starts at 0, nothing is written while currenttime is below 100.
     */
    private long lastRecordTime = 0;
    
    /**
     * Our position from the last input(), used to turn the aim output into an absolute point and a
     * target point back into an offset.
     */
    private float myPosX=0,myPosY=0;
    
    /**
     * Created afresh in input() and filled in getAIOutput(), so calling getAIOutput() before any
     * input() leaves it with no object to fill.
     */
    private AIOutput out;

    public AINeuralnetworkV3() {
        super();
        
        inputValues = new double[INTPUT_NEURON_NUM];
        desiredValues = new double[OUTPUT_NEURON_NUM];
        
        comparator = new BodyInfoForAIComparator();
        wallSorter = new TreeSet<BodyInfoForAI>(comparator);
        softwallSorter = new TreeSet<BodyInfoForAI>(comparator);
        itemSorter = new TreeSet<BodyInfoForAI>(comparator);
        manSorter = new TreeSet<BodyInfoForAI>(comparator);
        missileSorter = new TreeSet<BodyInfoForAI>(comparator);
        bomSorter = new TreeSet<BodyInfoForAI>(comparator);
        slugSorter = new TreeSet<BodyInfoForAI>(comparator);
        homingSorter = new TreeSet<BodyInfoForAI>(comparator);
        fireSorter = new TreeSet<BodyInfoForAI>(comparator);
        
        // Layers are 381-10-10-8 and come from the same constants as the buffers, so setNetwork()
        // accepts this network.
        NeuralNetwork nn = new NeuralNetwork();
        nn.initialize(new int[]{INTPUT_NEURON_NUM,10,10,OUTPUT_NEURON_NUM});
        nn.setLearningRate(0.01);
        nn.setLinearOutput(false);
        try {
            setNetwork(nn);
        } catch (InvalidAIData e) {
            throw new RuntimeException(e);
        }
    }

    
    public String getAIName()
    {
        return "AINeuralnetworkVer3";
    }
    
    
    /**
     * Rejects a network whose input or output layer size differs from the buffers; in that case
     * the current network is kept.
     */
    private void setNetwork(NeuralNetwork network) throws InvalidAIData {
        if (network.getInputLayerNodeNum() != inputValues.length ||
                network.getOutputLayerNodeNum() != desiredValues.length) {
            throw new InvalidAIData();
        }
        this.network = network;
    }
    
    /**
     * Builds this tick's input vector from our body and the stage; actionlock and currenttime feed
     * the timer inputs, and energy is not read.
     */
    public void input(BodyInfoForAI mybody, BStageInfoForAI bstage, long currenttime,int actionlock, float energy) {
        out = new AIOutput();
        
        BodyInfoForAI[] bs = bstage.getBodyInfoForAIs();
        wallSorter.clear();
        softwallSorter.clear();
        itemSorter.clear();
        manSorter.clear();
        missileSorter.clear();
        bomSorter.clear();
        slugSorter.clear();
        homingSorter.clear();
        fireSorter.clear();
        
        // Sort the bodies by type, each set ordered by distance to our own body
        comparator.setTarget(mybody.getPosition());
        // Each set is a TreeSet, so if the comparator ranks two bodies equal only one of them is
        // kept; types not matched below are ignored.
        for (int i=0; i<bs.length; i++) {
            if (bs[i].getType()==BStageDM.TYPE_WALL1) {
                wallSorter.add(bs[i]);
            } else if (bs[i].getType()==BStageDM.TYPE_SOFTWALL) {
                softwallSorter.add(bs[i]);
            } else if (bs[i].getType()==BStageDM.TYPE_ITEM) {
                itemSorter.add(bs[i]);
            } else if (bs[i].getType()==BStageDM.TYPE_PLAYER1) {
                // Our own body is a player too and is left out of the opponent slots.
                if (bs[i].getID()!=mybody.getID())
                {
                    manSorter.add(bs[i]);
                }
            } else if (bs[i].getType()==BStageDM.TYPE_MISSILE1) {
                missileSorter.add(bs[i]);
            } else if (bs[i].getType()==BStageDM.TYPE_SLUG1) {
                slugSorter.add(bs[i]);
            } else if (bs[i].getType()==BStageDM.TYPE_HOMING1) {
                homingSorter.add(bs[i]);
            } else if (bs[i].getType()==BStageDM.TYPE_BOMB1) {
                bomSorter.add(bs[i]);
            } else if (bs[i].getType()==BStageDM.TYPE_FIRE1) {
                fireSorter.add(bs[i]);
            }
        }
        

        // An actionlock of 1500 gives 1.5; negative values are clamped to 0, and large values are
        // not capped.
        inputValues[0]=actionlock/1000.0;
        if (inputValues[0]<0.0)
        {
            inputValues[0]=0;
        }
        
        // These are sawtooth clocks with periods of 1000, 10000 and 100000 time units; currenttime
        // 123456 gives 0.456, 0.3456 and 0.23456.
        inputValues[1]=(currenttime%1000)/1000.0;
        inputValues[2]=(currenttime%10000)/10000.0;
        inputValues[3]=(currenttime%100000)/100000.0;
        int offset=TIMER_NUM;
        
        myPosX = mybody.getPosition().x;
        myPosY = mybody.getPosition().y;
        
        BodyInfoForAI body = mybody;
        // The constant 1.0 sits where the other slots keep their presence flag.
        inputValues[offset+0] = 1.0;
        inputValues[offset+1] = body.getVelocity().x;
        inputValues[offset+2] = body.getVelocity().y;
        inputValues[offset+3] = body.getArmor();
        inputValues[offset+4] = body.getOption(BodyPlayer.OPTION_FIRE);
        inputValues[offset+5] = body.getOption(BodyPlayer.OPTION_CHARGE);
        inputValues[offset+6] = body.getOption(BodyPlayer.OPTION_SPEED);
        offset = offset+MYBODY_PN;
        
        float mx = mybody.getPosition().x;
        float my = mybody.getPosition().y;
        float mvx = mybody.getVelocity().x;
        float mvy = mybody.getVelocity().y;
        
        // Walls fill up to 20 slots of 3 in nearest-first order. A slot past the last wall is all
        // zeros, so the vector keeps its full length with few walls, and walls beyond the 20th are
        // dropped.
        Iterator<BodyInfoForAI> ite = wallSorter.iterator();
        for (int i=0; i<SITE_WALL_NUM; i++) {
            int s = offset + i*SITE_WALL_PN;
            body = ite.hasNext() ? ite.next() : null;
            if (body!=null) {
                inputValues[s+0] = 1.0;
                inputValues[s+1] = body.getPosition().x - mx;
                inputValues[s+2] = body.getPosition().y - my;
            } else {
                inputValues[s+0] = 0.0;
                inputValues[s+1] = 0.0;
                inputValues[s+2] = 0.0;
            }
        }
        offset += SITE_WALL_NUM * SITE_WALL_PN;
        
        
        ite = softwallSorter.iterator();
        for (int i=0; i<SITE_SOFTWALL_NUM; i++) {
            int s = offset + i*SITE_SOFTWALL_PN;
            body = ite.hasNext() ? ite.next() : null;
            if (body!=null) {
                inputValues[s+0] = 1.0;
                inputValues[s+1] = body.getPosition().x - mx;
                inputValues[s+2] = body.getPosition().y - my;
                inputValues[s+3] = body.getArmor();
            } else {
                inputValues[s+0] = 0.0;
                inputValues[s+1] = 0.0;
                inputValues[s+2] = 0.0;
                inputValues[s+3] = 0.0;
            }
        }
        offset += SITE_SOFTWALL_NUM * SITE_SOFTWALL_PN;
        
        ite = itemSorter.iterator();
        for (int i=0; i<SITE_ITEM_NUM; i++) {
            int s = offset + i*SITE_ITEM_PN;
            body = ite.hasNext() ? ite.next() : null;
            if (body!=null) {
                inputValues[s+0] = 1.0;
                inputValues[s+1] = body.getPosition().x - mx;
                inputValues[s+2] = body.getPosition().y - my;
            } else {
                inputValues[s+0] = 0.0;
                inputValues[s+1] = 0.0;
                inputValues[s+2] = 0.0;
            }
        }
        offset += SITE_ITEM_NUM*SITE_ITEM_PN;
    

        // Opponent slots also carry velocity relative to ours plus the same armor and option
        // values as the own-body block.
        ite = manSorter.iterator();
        for (int i=0; i<SITE_BODY_NUM; i++) {
            int s = offset + i*SITE_BODY_PN;
            body = ite.hasNext() ? ite.next() : null;
            if (body!=null) {
                inputValues[s+0] = 1.0;
                inputValues[s+1] = body.getPosition().x - mx;
                inputValues[s+2] = body.getPosition().y - my;
                inputValues[s+3] = body.getVelocity().x - mvx;
                inputValues[s+4] = body.getVelocity().y - mvy;
                inputValues[s+5] = body.getArmor();
                inputValues[s+6] = body.getOption(BodyPlayer.OPTION_FIRE);
                inputValues[s+7] = body.getOption(BodyPlayer.OPTION_CHARGE);
                inputValues[s+8] = body.getOption(BodyPlayer.OPTION_SPEED);
            } else {
                inputValues[s+0] = 0.0;
                inputValues[s+1] = 0.0;
                inputValues[s+2] = 0.0;
                inputValues[s+3] = 0.0;
                inputValues[s+4] = 0.0;
                inputValues[s+5] = 0.0;
                inputValues[s+6] = 0.0;
                inputValues[s+7] = 0.0;
                inputValues[s+8] = 0.0;
            }
        }
        offset += SITE_BODY_NUM*SITE_BODY_PN;
        
        // Missile, bomb, slug and homing slots share one layout: presence, relative position,
        // relative velocity and armor.
        ite = missileSorter.iterator();
        for (int i=0; i<SITE_MISSLE_NUM; i++) {
            int s = offset + i*SITE_MISSLE_PN;
            body = ite.hasNext() ? ite.next() : null;
            if (body!=null) {
                inputValues[s+0] = 1.0;
                inputValues[s+1] = body.getPosition().x - mx;
                inputValues[s+2] = body.getPosition().y - my;
                inputValues[s+3] = body.getVelocity().x - mvx;
                inputValues[s+4] = body.getVelocity().y - mvy;
                inputValues[s+5] = body.getArmor();
            } else {
                inputValues[s+0] = 0.0;
                inputValues[s+1] = 0.0;
                inputValues[s+2] = 0.0;
                inputValues[s+3] = 0.0;
                inputValues[s+4] = 0.0;
                inputValues[s+5] = 0.0;
            }
        }
        offset += SITE_MISSLE_NUM*SITE_MISSLE_PN;

        ite = bomSorter.iterator();
        for (int i=0; i<SITE_BOM_NUM; i++) {
            int s = offset + i*SITE_BOM_PN;
            body = ite.hasNext() ? ite.next() : null;
            if (body!=null) {
                inputValues[s+0] = 1.0;
                inputValues[s+1] = body.getPosition().x - mx;
                inputValues[s+2] = body.getPosition().y - my;
                inputValues[s+3] = body.getVelocity().x - mvx;
                inputValues[s+4] = body.getVelocity().y - mvy;
                inputValues[s+5] = body.getArmor();
            } else {
                inputValues[s+0] = 0.0;
                inputValues[s+1] = 0.0;
                inputValues[s+2] = 0.0;
                inputValues[s+3] = 0.0;
                inputValues[s+4] = 0.0;
                inputValues[s+5] = 0.0;
            }
        }
        offset += SITE_BOM_NUM*SITE_BOM_PN;

        ite = slugSorter.iterator();
        for (int i=0; i<SITE_SLUG_NUM; i++) {
            int s = offset + i*SITE_SLUG_PN;
            body = ite.hasNext() ? ite.next() : null;
            if (body!=null) {
                inputValues[s+0] = 1.0;
                inputValues[s+1] = body.getPosition().x - mx;
                inputValues[s+2] = body.getPosition().y - my;
                inputValues[s+3] = body.getVelocity().x - mvx;
                inputValues[s+4] = body.getVelocity().y - mvy;
                inputValues[s+5] = body.getArmor();
            } else {
                inputValues[s+0] = 0.0;
                inputValues[s+1] = 0.0;
                inputValues[s+2] = 0.0;
                inputValues[s+3] = 0.0;
                inputValues[s+4] = 0.0;
                inputValues[s+5] = 0.0;
            }
        }
        offset += SITE_SLUG_NUM*SITE_SLUG_PN;
        
        ite = homingSorter.iterator();
        for (int i=0; i<SITE_HOMING_NUM; i++) {
            int s = offset + i*SITE_HOMING_PN;
            body = ite.hasNext() ? ite.next() : null;
            if (body!=null) {
                inputValues[s+0] = 1.0;
                inputValues[s+1] = body.getPosition().x - mx;
                inputValues[s+2] = body.getPosition().y - my;
                inputValues[s+3] = body.getVelocity().x - mvx;
                inputValues[s+4] = body.getVelocity().y - mvy;
                inputValues[s+5] = body.getArmor();
            } else {
                inputValues[s+0] = 0.0;
                inputValues[s+1] = 0.0;
                inputValues[s+2] = 0.0;
                inputValues[s+3] = 0.0;
                inputValues[s+4] = 0.0;
                inputValues[s+5] = 0.0;
            }
        }
        offset += SITE_HOMING_NUM*SITE_HOMING_PN;
        
        ite = fireSorter.iterator();
        for (int i=0; i<SITE_FIRE_NUM; i++) {
            int s = offset + i*SITE_FIRE_PN;
            body = ite.hasNext() ? ite.next() : null;
            if (body!=null) {
                inputValues[s+0] = 1.0;
                inputValues[s+1] = body.getPosition().x - mx;
                inputValues[s+2] = body.getPosition().y - my;
                inputValues[s+3] = body.getVelocity().x - mvx;
                inputValues[s+4] = body.getVelocity().y - mvy;
                // Fire slots carry the fire's radius in place of armor.
                inputValues[s+5] = body.getShape().getRadius();
            } else {
                inputValues[s+0] = 0.0;
                inputValues[s+1] = 0.0;
                inputValues[s+2] = 0.0;
                inputValues[s+3] = 0.0;
                inputValues[s+4] = 0.0;
                inputValues[s+5] = 0.0;
            }
        }
        offset += SITE_FIRE_NUM*SITE_FIRE_PN;
        
        // Guards the layout: if a block's count or width changes without the total changing with
        // it, every call fails here.
        if (offset!=INTPUT_NEURON_NUM) {
            throw new RuntimeException("error");
        }
        
        network.setInput(inputValues);
    }
    
    /**
     * Runs the network on the last input() and decodes the outputs with logit(), the inverse of
     * the logistic() used for targets, so an output of 0.5 decodes to 0.
     */
    public AIOutput getAIOutput() {
        network.feedForward();
        
        out.getVelocity().x = (float)logit(network.getOutput(0));
        out.getVelocity().y = (float)logit(network.getOutput(1));
        // The aim output is an offset; adding the position stored by input() turns it into an
        // absolute target.
        out.getActiontarget().x = (float)(logit(network.getOutput(2))+myPosX);
        out.getActiontarget().y = (float)(logit(network.getOutput(3))+myPosY);
        // Speeds under 0.5 become a stop and speeds over 1 are cut to unit length; for example, a
        // decoded (3,4) has length 5 and becomes (0.6,0.8).
        if (out.getVelocity().getLength() < 0.5) {
            out.getVelocity().set(0,0);
        } else if (out.getVelocity().getLength() > 1.0f) {
            out.getVelocity().normalize();
        }
        
        // Picks the highest of outputs 4-7, and an action is taken only when that score exceeds
        // 0.5. Scores 0.2, 0.6, 0.55, 0.1 choose action 1, while scores all at or under 0.5 give
        // -1.
        double value = 0.0;
        int action = -1;
        for (int i=0; i<4; i++) {
            if (value < network.getOutput(4+i)) {
                value = network.getOutput(4+i);
                action = i;
            }
        }
        if (value > 0.5) {
            out.setAction(action);
        } else {
            out.setAction(-1);
        }
        
        return out;
    }

    /**
     * Turns an observed AIOutput into training targets for the current input and may record the
     * pair; it relies on myPosX and myPosY from the same tick's input().
     */
    public void inputDesired(long currenttime, AIOutput out) {
        desiredValues[0] = logistic(out.getVelocity().x);
        desiredValues[1] = logistic(out.getVelocity().y);
        // Aim targets are encoded as offsets from our position, matching the way getAIOutput()
        // decodes them.
        desiredValues[2] = logistic(out.getActiontarget().x - myPosX);
        desiredValues[3] = logistic(out.getActiontarget().y - myPosY);
                
        int action = out.getAction();
        // The chosen action gets 0.7 and the rest get 0.3, placing trained outputs on either side
        // of the 0.5 threshold in getAIOutput(); action -1 gives 0.3 everywhere.
        desiredValues[4] = action==0 ? 0.7 : 0.3;
        desiredValues[5] = action==1 ? 0.7 : 0.3;
        desiredValues[6] = action==2 ? 0.7 : 0.3;
        desiredValues[7] = action==3 ? 0.7 : 0.3;
        network.setDesiredOutput(desiredValues);
        
        
        writeRecord(currenttime);
    }
    
    /**
     * Divides by 100 and then squashes into (0,1), so 0 maps to 0.5 and 100 maps to about 0.731.
     */
    private static double logistic(double x) {
        x = x/100.0;
        return 1/(1+Math.exp(-x));
    }
    
    /**
     * Inverse of logistic(): ln(x/(1-x)) times 100, so 0.731 maps back to about 100; an input of
     * exactly 0 or 1 gives an infinite result.
     */
    private static double logit(double x) {
        return Math.log(x/(1-x)) * 100.0;
    }
    
    public boolean isRecordAI() {
        return recordAI;
    }
    /**
     * Turning recording on opens a new record file under the work directory unless a stream is
     * already open, and any failure leaves recordAI false. Turning it off closes and drops the
     * stream.
     */
    public void setRecordAI(boolean recordAI) {
        this.recordAI = recordAI;
        
        if (recordAI==true) {
            if (getWorkDir()==null) {
                this.recordAI = false;
                return;
            }
            
            // An open stream is kept, so enabling recording again keeps writing to the same file.
            if (recordStream!=null) {
                return;
            }
            
            SimpleDateFormat format = new SimpleDateFormat("yyyyMMddHHmmss");
            // Name is stamped to the second, so two starts within the same second pick the same
            // file; the second start then fails instead of truncating the first one's record.
            File recordFile = new File(getWorkDir()+"/ver3_"+format.format(new Date())+".rec");
            
            if (!recordFile.exists())
            {
                try {
                    if (!recordFile.createNewFile()) {
                        this.recordAI = false;
                        return;
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                    System.out.println(recordFile) ;
                    this.recordAI = false;
                    return;
                }
            }
            else
            {
                this.recordAI = false;
                return;
            }
            
            
            try {
                // Gzip output with a 1 MiB buffer; the header holds the two layer sizes ahead of
                // the records.
                recordStream = new DataOutputStream(
                        new GZIPOutputStream(new FileOutputStream(recordFile),1048576)) ;
                recordStream.writeInt(INTPUT_NEURON_NUM);
                recordStream.writeInt(OUTPUT_NEURON_NUM);
            } catch (IOException e) {
                this.recordAI = false;
                return;
            }
            
        } else {
            if (recordStream!=null)
            {
                try {
                    recordStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
                recordStream = null;
            }
        }
    }
    
    /**
     * Writes at most one record per 100 time units: the input length and values, then the target
     * length and values, with each value as a double. That makes 4+381*8+4+8*8 = 3120 bytes before
     * compression, and a write failure closes the stream and turns recording off.
     */
    private void writeRecord(long currenttime) {
        if ((recordAI==true)&&(recordStream!=null)) {
            if (currenttime-lastRecordTime < 100) {
                return;
            }
            lastRecordTime = currenttime;
            
            try {
                double[] ds;
                
                ds = inputValues;
                recordStream.writeInt(ds.length);
                for (int i=0;i<ds.length;i++) {
                    recordStream.writeDouble(ds[i]);
                }
                ds = desiredValues;
                recordStream.writeInt(ds.length);
                for (int i=0;i<ds.length;i++) {
                    recordStream.writeDouble(ds[i]);
                }
            } catch (IOException e) {
                e.printStackTrace();
                setRecordAI(false);
            }
        }
    }
    
    /**
     * Reads a network from the file, closes the file, and installs the network only if its layer
     * sizes match; otherwise InvalidAIData is thrown and the current network stays.
     */
    public void loadAI(File file) throws IOException, InvalidAIData {
        NeuralNetwork nn;
        try (FileInputStream in = new FileInputStream(file)) {
            nn = NeuralNetwork.loadFromStream(in);
        }
        setNetwork(nn);
    }

    /**
     * Tells callers that loadAI() accepts a file.
     */
    @Override
    public boolean isFileLoadable() {
        return true;
    }

}
