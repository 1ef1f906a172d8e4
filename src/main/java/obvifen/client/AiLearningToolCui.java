/*
 * Trains a neural network from a console: it reads data records into memory, feeds them through
 * the network on a background thread, and loads or saves the network itself. loadRecord unzips a
 * gzip stream, reads the input and output counts from its header, then reads the records and keeps
 * each output's minimum and maximum. It then rebuilds the network through reset so that the first
 * and last layers match those counts. uiProcess reads commands line by line from standard input
 * and calls learn, reset, loadRecord, load, save or prints the layout. learn starts a LearnThread,
 * which reads the same data arrays and network as the console thread and sets learnThread back to
 * null when it ends. While learnThread is set, learn and reset return without doing anything, and
 * any input line stops the learning.
 */
package obvifen.client;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;
import java.util.regex.Pattern;
import java.util.zip.GZIPInputStream;

import neuralnetwork.NeuralNetwork;

public class AiLearningToolCui {

	public static final int DEFAULT_REPEAT = 1000;
	public static final int DEFAULT_LAYERS = 5;
	public static final int DEFAULT_NODES = 50;
	public static final double DEFAULT_LEANINGRATE = 0.001;

	public static final int BAR_WIDTH = 10;
    public static final int DEFAULT_GRAPH_WIDTH = 500;

	NeuralNetwork neuralNetwork;

	/**
	 * One row per record, each inputNeuronNum long; empty until loadRecord fills it, and replaced
	 * whole on each load.
	 */
	double[][] orgInputData = new double[0][0];
	double[][] orgDesiredData = new double[0][0];
	/**
	 * Smallest and largest desired value of each output over all loaded records; NaN when no
	 * record was loaded.
	 */
	double[] orgDesiredMin = new double[0];
	double[] orgDesiredMax = new double[0];

	File workDir = null;

	/**
	 * Sizes of the first and last layers that reset builds; both start at 1 and are set from the
	 * record file header.
	 */
	int inputNeuronNum = 1;
	int outputNeuronNum = 1;

	// the hidden layout last given to reset, kept when a record load rebuilds the network
	int layerNum;
	int nodeNum;


	/**
	 * 学習関連処理
	 */
	LearnThread learnThread = null;
	
	public AiLearningToolCui(){

		reset(DEFAULT_LAYERS,DEFAULT_NODES);
	}

	
	public AiLearningToolCui(File workdir){
		workDir = workdir;
		reset(DEFAULT_LAYERS,DEFAULT_NODES);
	}
	
	
	/**
	 * Does nothing if a run is already going; otherwise sets the rate on the shared network and
	 * starts the thread at minimum priority, then returns at once.
	 */
	private void learn(int repeat,double rate){
		if(learnThread != null)return;
		neuralNetwork.setLearningRate(rate);
		learnThread = new LearnThread(repeat);
		learnThread.setPriority(Thread.MIN_PRIORITY);
		learnThread.start();
	}

	/**
	 * Clears the flag and waits for the thread to end. The thread checks the flag before each
	 * record, so it finishes at most the record in progress, prints its summary and sets
	 * learnThread to null.
	 */
	public void stopLearn(){
		// The thread clears learnThread when it ends, so it is read once.
		LearnThread thread = learnThread;
		if(thread==null)return;
		thread.stopLearning();
		try {
			thread.join();
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
	}
	

	/**
	 * Builds a layout of layernum + 2 layers. For example, reset(5,50) with 3 inputs and 2 outputs
	 * gives [3,50,50,50,50,50,2]. The old network is cleaned up before it is replaced. The call is
	 * ignored while learning.
	 */
	private void reset(int layernum,int nodenum){
		if(learnThread != null)return;
		layerNum = layernum;
		nodeNum = nodenum;
		
		int[] layers = new int[2+layernum];
		for(int i=1;i<layers.length-1;i++){
			layers[i] = nodenum;
		}
		layers[0] = inputNeuronNum;
		layers[layers.length - 1] = outputNeuronNum;
		
		
		if(neuralNetwork!=null)neuralNetwork.cleanUp();
		neuralNetwork = new NeuralNetwork();
		neuralNetwork.initialize(layers);
		neuralNetwork.setLinearOutput(false);
		
	}


	/**
	 * @param url 学習記録のファイル
	 */
	public void loadRecord(URL url) throws IOException{
		if(learnThread!=null)stopLearn();
		ByteArrayOutputStream rawData = new ByteArrayOutputStream(1024 * 1024);
		try (InputStream in = new GZIPInputStream(url.openStream())) {
			
			int i;
			// The whole decompressed stream is buffered first, because its total length gives the
			// record count.
			while((i=in.read())!=-1){
				rawData.write(i);
			}
			byte[] rd = rawData.toByteArray();
			DataInputStream din = new DataInputStream(new ByteArrayInputStream(rd));
			inputNeuronNum = din.readInt();
			outputNeuronNum = din.readInt();
			
			// Each record is two 4-byte counts plus 8 bytes per double, and 64/8 = 8. With 3
			// inputs and 2 outputs a record is 8 + 5*8 = 48 bytes, so 3 records plus the 8-byte
			// header make 152 bytes, and 152/48 = 3; the header disappears in the integer
			// division.
			int dataNum = rd.length / (8 + (inputNeuronNum + outputNeuronNum) * 64 / 8);

			orgInputData = new double[dataNum][inputNeuronNum];
			orgDesiredData = new double[dataNum][outputNeuronNum];
			
			orgDesiredMin = new double[outputNeuronNum];
			orgDesiredMax = new double[outputNeuronNum];
			for(int j = 0; j < outputNeuronNum; j++){
				// NaN means no value yet, so the first record sets both min and max.
				orgDesiredMin[j] = Double.NaN;
				orgDesiredMax[j] = Double.NaN;
			}
			
			for(int j=0;j<dataNum;j++){
				// A per-record count that differs from the header fails the load like a read error.
				if(inputNeuronNum != din.readInt()){
					throw new IOException("record count differs from header");
				}
				for(int k=0;k<inputNeuronNum;k++){
					orgInputData[j][k] = din.readDouble();
				}
				if(outputNeuronNum != din.readInt()){
					throw new IOException("record count differs from header");
				}
				for(int k=0;k<outputNeuronNum;k++){
					orgDesiredData[j][k] = din.readDouble();
					if(Double.isNaN(orgDesiredMin[k]) ||
							orgDesiredData[j][k] < orgDesiredMin[k])orgDesiredMin[k] = orgDesiredData[j][k];
					if(Double.isNaN(orgDesiredMax[k]) ||
							orgDesiredData[j][k] > orgDesiredMax[k])orgDesiredMax[k] = orgDesiredData[j][k];
				}
			}
		}
		// A failed read throws before this, so the network stays. This rebuilds the network so
		// its first and last layers match the counts just read, with the hidden layout last given
		// to reset. stopLearn above joined the thread, which cleared learnThread; otherwise reset
		// would return without doing anything.
		reset(layerNum,nodeNum);
		
	}


	

	/**
	 * With no arguments it opens the console. With two it loads the record file and then the
	 * network file, and the loaded network replaces the one that reset built. Any other argument
	 * count, or a read failure, prints the usage and exits.
	 */
	public static void main(String[] args) {

		AiLearningToolCui tool = new AiLearningToolCui(new File("./"));
		
		boolean error = false;
		if(args.length==2){
			try {
				tool.loadRecord(new File(args[0]).toURL());
				tool.load(new File(args[1]));
			} catch (IOException e) {
				error = true;
			}
		}else if(args.length!=0){
			error = true;
		}
		if(error){
			System.out.println("Usage1: java AILearningToolCUI\nUsage2: java AILearningToolCUI <record file> <neuralnetwork file>");
		}else{
			tool.uiProcess();
		}
		
	}

	public void uiProcess(){
		
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
        System.out.println("Started:");
        // Runs until standard input ends or fails.
        for(;;){

        	// The prompt is printed only when idle, since the learning thread prints progress
        	// lines.
        	if(learnThread==null) System.out.print(">");
        	String input = null;
        	try {
				input = in.readLine();
			} catch (IOException e) {
				return;
			}
			// end of input
			if(input==null)return;
			
			// Splits on single spaces, and limit 0 drops trailing empty tokens. Repeated spaces
			// leave empty tokens, so "learn  100 0.1" yields 4 tokens and fails the length check.
			// An empty line yields one empty token and falls through to the help text.
			String[] args = Pattern.compile("[ ]").split(input, 0);
			
			boolean error = false;
			// An idle "stop" only prints the message, since stopLearn returns at once when no
			// thread is set.
			if(learnThread!=null || args[0].equals("stop")){
				// any input while learning stops it
				stopLearn();
				System.out.println("Learning is Stoped.");
			}else if(args[0].equals("learn")){
				if(args.length==3){
					try{
						int repeat = Integer.parseInt(args[1]);
						double rate = Double.parseDouble(args[2]);
						System.out.println("start learning.");
						// Returns at once; progress comes from the thread.
						learn(repeat,rate);
					}catch(NumberFormatException e){
						error = true;
					}
				}else{
					error = true;
				}
			}else if(args[0].equals("reset")){
				if(args.length==3){
					try{
						int layers = Integer.parseInt(args[1]);
						int nodes = Integer.parseInt(args[2]);
						System.out.println("reset:"+layers+"x"+nodes);
						reset(layers,nodes);
					}catch(NumberFormatException e){
						error = true;
					}
				}else{
					error = true;
				}
			}else if(args[0].equals("loadrecord")){
				if(args.length==2){
					try {
						System.out.println("loading record.");
						loadRecord((new File(args[1]).toURL()));
						System.out.println("succeed.");
					} catch (IOException e) {
						e.printStackTrace();
						System.out.println("failed.");
						error = true;
					}
				}else{
					error = true;
				}
			}else if(args[0].equals("load")){
				if(args.length==2){
					try {
						System.out.println("loading NeuralNetwork.");
						load(new File(args[1]));
						System.out.println("succeed.");
					} catch (IOException e) {
						e.printStackTrace();
						System.out.println("failed.");
						error = true;
					}
				}else{
					error = true;
				}
			}else if(args[0].equals("save")){
				if(args.length==2){
					try {
						System.out.println("saveing NeuralNetwork.");
						save(new File(args[1]));
						System.out.println("succeed.");
					} catch (IOException e) {
						e.printStackTrace();
						System.out.println("failed.");
						error = true;
					}
				}else{
					error = true;
				}
			}else if(args[0].equals("show")){
				// show nueral network info
				int[] layout = neuralNetwork.getLayerLayout();
				System.out.println("Layer Num:"+layout.length);
				System.out.print("Layer Layout:");
				for(int i=0;i<layout.length;i++){
					System.out.print(" "+layout[i]);
				}
				System.out.println();
			}else{
				error = true;
			}
			
			if(error){
				System.out.println(
					"Commands: " +
					"load < file>\n" +
					"         save < file>\n" +
					"         loadrecord < file>\n" +
					"         reset <layers> <nodes>\n" +
					"         learn <learing rate>\n" +
					"         stop" +
					"         show"
	        	);
			}
        }
	}

	
	
	
	/*
	 * file
	 */
	
	public void load(File target) throws IOException{
		// The layout comes from the file; inputNeuronNum and outputNeuronNum are left as they
		// were.
		try (FileInputStream in = new FileInputStream(target)) {
			neuralNetwork = NeuralNetwork.loadFromStream(in);
		}
		neuralNetwork.getLayerLayout();

	}

	public void save(File target) throws IOException{
		FileOutputStream out = new FileOutputStream(target);
		NeuralNetwork.dumpToStream(out, neuralNetwork);
		out.close();
	}
	
	
	
	
	/**
	 * learning
	 */
	class LearnThread extends Thread{
		int learnRepeat = 0;
		/**
		 * volatile so the write from stopLearning on the console thread is seen by this loop.
		 */
		volatile boolean goFlag = true;

		public LearnThread(int learnRepeat){
			super();
			this.learnRepeat = learnRepeat;
		}
		
		/**
		 * stop learning
		 */
		public void stopLearning(){
			goFlag = false;
			
		}
		
		@Override
		public void run() {
			// Thread.run with no Runnable does nothing.
			super.run();
			FileWriter logWriter = null;
			int num = orgInputData.length;
			long currenttime = System.currentTimeMillis();
			long starttime = currenttime;
			int t = 0;
			
			// The label lets a stop leave both loops from inside a pass. t then holds the index of
			// the interrupted pass, which is not counted as complete.
			learning:
			for(;t<learnRepeat;t++){
				
				double error = 0.0D;
				for(int i = 0; i < num; i++){
					if(!goFlag)break learning;
					neuralNetwork.setInput(orgInputData[i]);
					neuralNetwork.feedForward();
					neuralNetwork.setDesiredOutput(orgDesiredData[i]);
					neuralNetwork.backPropagate();
					error += neuralNetwork.calculateError();	
				}
				long timer = System.currentTimeMillis();
				// Seconds since the previous pass; for example, 1500 ms gives 1.5.
				double time = (double) (timer - currenttime) / 1000;
				currenttime = timer;
				
				// Mean error per record for this pass.
				error = error / num;
				
				System.out.println("count:"+t+"/"+learnRepeat+", "+time+"sec, "+"error:"+error);
				
				/*
				 * log write
				 */
				try {
					if(logWriter!=null)logWriter.write(t+", "+Double.toString(error)+"\n");
				} catch (IOException e) {
					e.printStackTrace();
				}
				
				
				
				
			}

			currenttime = System.currentTimeMillis();
			double time = (double) (currenttime - starttime) / 1000;
			
			System.out.println("repeat "+t+", time "+time+"sec");
			System.out.println((time / t)+"sec/repeat");

			try {
				if(logWriter!=null)logWriter.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
			
			// Clearing this lets learn and reset run again, ends the join in stopLearn, and brings
			// back the console prompt.
			learnThread = null;
		}
	}

 
}
