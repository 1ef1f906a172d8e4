/*
 * Builds a layered network from a list of node counts, links each NeuralNetworkLayer to its
 * neighbours and randomizes the weights, then trains it one pattern at a time. For each pattern
 * the caller sets the inputs, runs feedForward, sets the desired outputs, runs backPropagate, and
 * can read the outputs or the mean squared error. Training over a pattern set runs on the calling
 * thread or on worker threads. The workers split every layer's nodes into ranges and wait for each
 * other at a flag barrier after each layer. The multithreaded path needs prepareLearningThreads
 * before use and disposeLearningThreads afterwards. dumpToStream and loadFromStream write and
 * rebuild the layout, the output linear flags and the weights and biases in the same fixed order.
 */
package neuralnetwork;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class NeuralNetwork {
	NeuralNetworkLayer inputLayer;
	NeuralNetworkLayer outputLayer;
	NeuralNetworkLayer [] layers;
	/**
	 * Private copy of the node counts, so later changes to the caller's array do not affect it;
	 * prepareLearningThreads splits nodes by it and getLayerLayout returns a copy.
	 */
	int[] layerLayout;

	//for multiThread
	private LearningThread[] learningThreads;
	/**
	 * One entry per worker, set when that worker reaches a barrier; the array is also the
	 * barrier's monitor.
	 */
	private boolean[] learningThreadFlags;
	/**
	 * Volatile so that stopLearinng, called from another thread, ends the training loops in
	 * startLearn and startLearnWithMultiThread.
	 */
	private volatile boolean learningGoflag;

	/**
	 * Needs at least two entries, because the i == 0 branch reads layerNum[1]. For {2,3,1}, layer
	 * 0 gets 3 child nodes, layer 1 gets 2 parents and 1 child, and layer 2 gets 3 parents and no
	 * children.
	 */
	public void initialize(int [] layerNum){
		layerLayout = new int[layerNum.length];
		System.arraycopy(layerNum, 0, layerLayout, 0, layerLayout.length);
		//Dynamic generating Layers
		layers = new NeuralNetworkLayer[layerNum.length];
		// Every layer is created before the linking loop, because initializing layer i passes in
		// layers[i+1].
		for(int i = 0; i < layerNum.length; i++){
			layers[i] = new NeuralNetworkLayer();
		}
		for(int i = 0; i < layerNum.length; i++){
			layers[i].numberOfNodes = layerNum[i];
			if(i == 0){
				// case input layer
				layers[i].numberOfChildNodes = layerNum[i+1];
				layers[i].numberOfParentNodes = 0;
				layers[i].initialize(layerNum[i], null, layers[i+1]);
			}else if(i == (layerNum.length - 1)){
				// case output layer
				layers[i].numberOfChildNodes = 0;
				layers[i].numberOfParentNodes = layerNum[i-1];
				layers[i].initialize(layerNum[i], layers[i-1], null);
			}else{
				layers[i].numberOfChildNodes = layerNum[i+1];
				layers[i].numberOfParentNodes = layerNum[i-1];
				layers[i].initialize(layerNum[i], layers[i-1], layers[i+1]);
			}
			layers[i].randomizeWeights();
		}
		inputLayer = layers[0];
		outputLayer = layers[layers.length -1];
	}

	public void cleanUp(){
		for(int i=0; i < layers.length; i++){
			layers[i].cleanUp();
		}
	}

	/**
	 * An index outside the input layer is ignored silently; the array overload below throws on a
	 * length mismatch instead.
	 */
	public void setInput(int i, double value){
		if(i >= 0 && i < inputLayer.numberOfNodes){
			inputLayer.neuronValues[i] = value;
		}
	}

	public void setInput(double[] values){
		if(inputLayer.numberOfNodes != values.length){
			throw new ArrayIndexOutOfBoundsException();
		}
		System.arraycopy(values, 0, inputLayer.neuronValues, 0, values.length);
	}

	public double getOutput(int i){
		if(i >= 0 && i < outputLayer.numberOfNodes){
			return outputLayer.neuronValues[i];
		}
		// Unlike the setters, an index outside the range throws rather than being ignored.
		throw new RuntimeException("indicate an error");
	}


	public void getOutput(double[] values){
		if(values.length != outputLayer.numberOfNodes){
			throw new ArrayIndexOutOfBoundsException();
		}
		System.arraycopy(outputLayer.neuronValues, 0, values, 0, values.length);

	}

	public void setDesiredOutput(int i, double value){
		if(i >= 0 && i < outputLayer.numberOfNodes){
			outputLayer.desiredValues[i] = value;
		}
	}

	public void setDesiredOutput(double[] values){
		if(outputLayer.numberOfNodes != values.length){
			throw new ArrayIndexOutOfBoundsException();
		}
		System.arraycopy(values, 0, outputLayer.desiredValues, 0, values.length);
	}

	public void feedForward(){
		for(int i = 0; i < layers.length; i++){
			layers[i].calculateNeuronValues();
		}

	}

	public void backPropagate(){
		// All layers compute their errors, from the output back to the input, before any weight
		// changes. Weight adjustment starts at the second-to-last layer, since the output layer
		// has no child nodes.
		for(int i = (layers.length-1); i >= 0; i--){
			layers[i].calculateErrors();	
		}

		for(int i = (layers.length-2); i >= 0; i--){
			layers[i].adjustWeights();
		}
	}

	/**
	 * Uses a strict comparison, so ties keep the lowest index: outputs {0.2, 0.7, 0.7} give 1.
	 */
	public int getMaxOutputID(){
		double maxval = outputLayer.neuronValues[0];
		int id = 0;
		for(int i=1; i < outputLayer.numberOfNodes; i++){
			if(outputLayer.neuronValues[i] > maxval){
				maxval = outputLayer.neuronValues[i];
				id = i;
			}
		}
		return id;
	}


	/**
	 * Mean squared error over the output nodes: outputs {0.5, 1.0} against desired {1.0, 1.0} give
	 * (0.25 + 0) / 2 = 0.125.
	 */
	public double calculateError(){
		double error = 0.0;
		for(int i = 0; i < outputLayer.numberOfNodes; i++){
			double d = (outputLayer.neuronValues[i] - outputLayer.desiredValues[i]);
			error += (d * d);
		}
		error /= outputLayer.numberOfNodes;
		return error;
	}

	public void setLearningRate(double rate){
		for(int i = 0; i < layers.length; i++){
			layers[i].learningRate = rate;
		}
	}

	public boolean getLinearOutput(int index){
		return outputLayer.getLinearOutput(index);
	}
	/**
	 * This overload sets the linear flag on every layer; the overloads below touch only the output
	 * layer.
	 */
	public void setLinearOutput(boolean useLinear){
		for(int i = 0; i < layers.length; i++){
			layers[i].setLinearOutput(useLinear);
		}
	}
	public void setLinearOutput(int index, boolean useLinear){
		outputLayer.setLinearOutput(index, useLinear);
	}
	public void setLinearOutput(boolean[] useLinear){
		outputLayer.setLinearOutput(useLinear);
	}

	public void setMomentum(boolean useMomentum, double factor){
		for(int i = 0; i < layers.length; i++){
			layers[i].useMomentum = useMomentum;
			layers[i].momentumFactor = factor;
		}
	}

	/**
	 * Writes, in order: the layer count, each layer's node count, one boolean per output node,
	 * then, for every layer but the last, its weights row by row (nodes × child nodes) followed by
	 * one bias weight and bias value pair per child. loadFromStream reads the same order.
	 */
	public static void dumpToStream(OutputStream os, NeuralNetwork network) throws IOException{
		DataOutputStream out = new DataOutputStream(os);
		out.writeInt(network.layers.length);

		// write number of nodes of each layer
		for(int i = 0; i < network.layers.length; i++){
			out.writeInt(network.layers[i].numberOfNodes);
		}

		// linear/non-liner 1/0  ( from output layer)
		for(int i = 0; i < network.outputLayer.numberOfNodes; i++){
			out.writeBoolean(network.getLinearOutput(i));
		}

		// write weights and biases
		for(int i = 0; i < (network.layers.length -1); i++){
			//weights
			for(int j = 0; j < network.layers[i].numberOfNodes; j++){
				for(int k = 0; k < network.layers[i].numberOfChildNodes; k++){
					out.writeDouble(network.layers[i].weights[j][k]);
				}
			}
			//biases
			for(int k = 0; k < network.layers[i].numberOfChildNodes; k++){
				out.writeDouble(network.layers[i].biasWeights[k]);
				out.writeDouble(network.layers[i].biasValues[k]);
			}

		}
	}
	/**
	 * initialize randomizes the weights, and the values read from the stream then overwrite them;
	 * the layout is also echoed to standard output.
	 */
	public static NeuralNetwork loadFromStream(InputStream is) throws IOException{
		DataInputStream in = new DataInputStream(is);
		int layersNum = in.readInt();
		int[] layersNodeNum = new int[layersNum];
		NeuralNetwork network = new NeuralNetwork();

		System.out.println("number of layer " + layersNum);
		System.out.print("layernodes ");
		for(int i = 0; i < layersNum; i++){
			layersNodeNum[i] = in.readInt();
			System.out.print(layersNodeNum[i] + " ");
		}
		System.out.print("\n");

		network.initialize(layersNodeNum);
		for(int i = 0; i < network.outputLayer.numberOfNodes; i++){
			network.setLinearOutput(i, in.readBoolean());
		}

		for(int i = 0; i < (layersNum -1); i++){
			//weights
			for(int j = 0; j < network.layers[i].numberOfNodes; j++){
				for(int k = 0; k < network.layers[i].numberOfChildNodes; k++){
					network.layers[i].weights[j][k] = in.readDouble();
				}
			}
			//biases
			for(int k = 0; k < network.layers[i].numberOfChildNodes; k++){
				network.layers[i].biasWeights[k] = in.readDouble();
				network.layers[i].biasValues[k] = in.readDouble(); 
			}
		}

		return network;
	}

	public int getInputLayerNodeNum() {
		return inputLayer.numberOfNodes;		
	}
	public int getOutputLayerNodeNum() {
		return outputLayer.numberOfNodes;		
	}

	public int[] getLayerLayout(){
		int[] dest = new int[layerLayout.length];
		System.arraycopy(layerLayout, 0, dest, 0, dest.length);
		return dest;
	}
	
	public String toString(){
		StringBuffer sb = new StringBuffer();
		for(int i=0; i < (layers.length -1); i++){
			for(int j=0;j < layers[i].numberOfChildNodes; j++){
				sb.append(layers[i].biasWeights[j] + ", ");
			}
			sb.append("\n");
		}
		return sb.toString();
	}

	/**
	 * Returns the sum of the per-pattern errors divided by the full pattern count; empty arrays
	 * give 0.0 / 0, which is NaN.
	 */
	public double startLearn(double[][] inputData, double[][] desiredData){
		if(inputData.length != desiredData.length){
			throw new ArrayIndexOutOfBoundsException("Length of inputData and desiredData must be same length.");
		}
		double error = 0.0;
		learningGoflag = true;
		for(int i = 0; i < inputData.length && learningGoflag; i++){
			setInput(inputData[i]);
			feedForward();
			setDesiredOutput(desiredData[i]);
			backPropagate();
			error += calculateError();
		}
		return error/inputData.length;
	}

	public void stopLearinng(){
		learningGoflag = false;
	}

	/**
	 * The prepared check comes before the threadNum <= 1 fallback, so even the single-thread path
	 * throws if the workers are not prepared.
	 */
	public double startLearnWithMultiThread(int threadNum, double[][] inputData,
			double[][] desiredData) throws ThreadStateException{
		if(inputData.length != desiredData.length){
			throw new ArrayIndexOutOfBoundsException("Length of inputData and desiredData must be same length.");
		}
		if(learningThreads == null){
			throw new ThreadStateException("Not prepared.");
		}
		if(threadNum <= 1){
			return startLearn(inputData, desiredData);
		}

		int count;
		double error = 0;
		learningGoflag = true;
		// The caller holds the learningThreads monitor for the whole run and releases it only
		// inside wait. A worker's notify at the start barrier therefore cannot happen before the
		// caller is waiting.
		synchronized(learningThreads){
			for(count = 0; count < inputData.length && learningGoflag; count++){
				setInput(inputData[count]);
				setDesiredOutput(desiredData[count]);
				// Wakes the worker parked at the start barrier, which then releases the others for
				// this pattern.
				learningThreads.notify();
				try {
					// Returns when the last worker to reach the start barrier again notifies. At
					// that point every layer pass for this pattern has finished, so calculateError
					// sees this pattern's outputs.
					learningThreads.wait();
					error += calculateError();
				} catch (InterruptedException e) {}
			}
		}
		// Divides by the number of patterns actually processed, which is fewer if learning was
		// stopped.
		error /= count;
		return error;
	}

	public void prepareLearningThreads(int threadNum) throws ThreadStateException{
		if(learningThreads != null){
			throw new ThreadStateException("Already prepared.");
		}

		// Each worker gets an inclusive node range per layer; the last worker also takes the
		// remainder. With 10 nodes and 3 threads, npt = 3, giving 0–2, 3–5 and 6–9. With 2 nodes
		// and 3 threads, npt = 0, so workers 0 and 1 get the empty range 0 to −1 and worker 2 gets
		// 0–1.
		int[][] start = new int[threadNum][layerLayout.length];
		int[][] end = new int[threadNum][layerLayout.length];
		for(int i = 0; i < layerLayout.length; i++){
			int npt = layerLayout[i] / threadNum;
			for(int j = 0; j < threadNum; j++){
				start[j][i] = npt * j;
				end[j][i] = npt * (j+1) -1;
			}
			end[threadNum-1][i] = layerLayout[i] -1;
		}

		learningThreads = new LearningThread[threadNum];
		learningThreadFlags= new boolean[threadNum];
		for(int i = 0; i < threadNum; i++){
			learningThreadFlags[i] = false;
			learningThreads[i] = new LearningThread
			(learningThreadFlags, i, start[i], end[i]);
		}

		// Holding learningThreads while starting the workers makes the last arrival block at the
		// inner synchronized block until this wait releases the monitor. On return, that worker
		// waits on learningThreads and the rest wait on flags.
		synchronized(learningThreads){
			for(int i = 0; i < threadNum; i ++){
				learningThreads[i].start();
			}
			try {
				learningThreads.wait();
			} catch (InterruptedException e) { }
		}
	}
	/**
	 * dispose only clears each worker's flag. Both monitors are then notified so that waiting
	 * workers wake, see the cleared flag and return before join.
	 */
	public void disposeLearningThreads(int threadNum) throws ThreadStateException{
		if(learningThreads == null){
			throw new ThreadStateException("Not prepared.");
		}

		for(int i = 0; i < threadNum; i ++){
			learningThreads[i].dispose();
		}
		synchronized(learningThreads){	
			learningThreads.notifyAll();
		}
		synchronized(learningThreadFlags){
			learningThreadFlags.notifyAll();
		}
		for(int i = 0; i < threadNum; i ++){
			try {
				learningThreads[i].join();
			} catch (InterruptedException e) {}
		}
		learningThreads = null;
	}

	/**
	 * Worker that runs one share of every layer pass per pattern, using its own start and end node
	 * indices for each layer.
	 */
	class LearningThread extends Thread{
		private int id;
		private boolean[] flags;
		private int[] start;
		private int[] end;
		private boolean goflag;

		public LearningThread(boolean[] flags, int id, int[] start, int[] end){
			super("LearningThread:" + id);
			this.flags = flags;
			this.id = id;
			this.start = start;
			this.end = end;
			goflag = true;
		}

		/**
		 * Processes its share of the nodes of each layer for one pattern,
		 * synchronizing with the other learning threads after every layer.
		 */
		public void run(){
			boolean allFinished = true;

			while(true){
				allFinished = true;
				synchronized(flags){
					// Marks this worker's arrival. A worker that finds any flag still false waits
					// and, once woken, moves on without rechecking.
					flags[id] = true;
					for(int i = 0; i < flags.length; i++){
						if(!flags[i]){
							allFinished = false;
							try {
								flags.wait();
								if(!goflag)
									return;
							} catch (InterruptedException e) {}
							break;
						}
					}
					if(allFinished){//all finished...
						// Flags are cleared before waking the others, so they are ready for the
						// next barrier.
						for(int i = 0; i < flags.length; i++){
							flags[i] =  false;
						}
						// The last arrival at the start barrier hands control to the caller and
						// waits here until the next pattern has been set.
						synchronized(learningThreads){
							learningThreads.notify();
							try {
								learningThreads.wait();
								if(!goflag)
									return;
							} catch (InterruptedException e) {}
						}
						// Releases the workers waiting at the start barrier once the next pattern
						// is ready.
						flags.notifyAll();
					}
				}

				// Forward pass. The barrier after each layer ensures the next layer reads complete
				// values from the previous one.
				for(int j = 0; j < layers.length; j++){
					layers[j].calculateNeuronValues(start[j], end[j]);
					allFinished = true;
					synchronized(flags){
						flags[id] = true;
						for(int i = 0; i < flags.length; i++){
							if(!flags[i]){
								allFinished = false;
								try {
									flags.wait();
								} catch (InterruptedException e) {}
								break;
							}
						}

						if(allFinished){//all finished...
							for(int i = 0; i < flags.length; i++){
								flags[i] =  false;
							}
							flags.notifyAll();
						}
					}
				}

				// Error pass, from the output layer back, with a barrier after each layer.
				for(int j = layers.length-1; j >= 0; j--){
					layers[j].calculateErrors(start[j], end[j]);	
					allFinished = true;
					synchronized(flags){
						flags[id] = true;
						for(int i = 0; i < flags.length; i++){
							if(!flags[i]){
								allFinished = false;
								try {
									flags.wait();
								} catch (InterruptedException e) {}
								break;
							}
						}

						if(allFinished){//all finished...
							for(int i = 0; i < flags.length; i++){
								flags[i] =  false;
							}
							flags.notifyAll();
						}
					}
				}

				for(int j = layers.length-2; j >= 0; j--){
					// Each worker passes its ranges for layer j and for the child layer j+1. The
					// loop starts at the second-to-last layer, as in backPropagate.
					layers[j].adjustWeights(start[j], end[j], 
							start[j+1], end[j+1]);
					allFinished = true;
					synchronized(flags){
						flags[id] = true;
						for(int i = 0; i < flags.length; i++){
							if(!flags[i]){
								allFinished = false;
								try {
									flags.wait();
								} catch (InterruptedException e) {}
								break;
							}
						}

						if(allFinished){//all finished...
							for(int i = 0; i < flags.length; i++){
								flags[i] =  false;
							}
							flags.notifyAll();
						}
					}
				}
			}
		}

		/**
		 * Only clears the flag; a worker waiting on a monitor notices it after being notified, as
		 * disposeLearningThreads does.
		 */
		public void dispose(){
			goflag = false;
		}

	}
}
