package neuralnetwork;

/**
 * One layer of a NeuralNetwork. It holds the weights from its nodes to the child layer's nodes
 * (weights[node][child]) and one bias weight and bias value per child node. Neurons use the
 * logistic function; a node of the output layer whose linear-output flag is set uses the
 * identity instead. The ranged methods take inclusive node ranges, which may be empty.
 */
public class NeuralNetworkLayer {
	int numberOfNodes;
	int numberOfChildNodes;
	int numberOfParentNodes;

	double[][] weights;
	double[][] weightChanges;
	double[] neuronValues;
	double[] desiredValues;
	double[] errors;
	double[] biasWeights;
	double[] biasValues;
	double learningRate = 0.5;

	boolean[] linearOutput;
	boolean useMomentum = false;
	double momentumFactor = 0.9;

	NeuralNetworkLayer parentLayer;
	NeuralNetworkLayer childLayer;

	/**
	 * Allocates the arrays from numNodes and the child and parent counts already set on this
	 * layer; the child layer's own count may not be set yet.
	 */
	public void initialize(int numNodes, NeuralNetworkLayer parent, NeuralNetworkLayer child){
		numberOfNodes = numNodes;
		parentLayer = parent;
		childLayer = child;
		neuronValues = new double[numberOfNodes];
		desiredValues = new double[numberOfNodes];
		errors = new double[numberOfNodes];
		linearOutput = new boolean[numberOfNodes];
		if(child != null){
			weights = new double[numberOfNodes][numberOfChildNodes];
			weightChanges = new double[numberOfNodes][numberOfChildNodes];
			biasWeights = new double[numberOfChildNodes];
			biasValues = new double[numberOfChildNodes];
			for(int j = 0; j < numberOfChildNodes; j++){
				biasValues[j] = -1.0;
			}
		}
	}

	/**
	 * Sets every weight and bias weight to a random value in [-1, 1).
	 */
	public void randomizeWeights(){
		if(childLayer == null){
			return;
		}
		for(int i = 0; i < numberOfNodes; i++){
			for(int j = 0; j < numberOfChildNodes; j++){
				weights[i][j] = Math.random() * 2.0 - 1.0;
			}
		}
		for(int j = 0; j < numberOfChildNodes; j++){
			biasWeights[j] = Math.random() * 2.0 - 1.0;
		}
	}

	/**
	 * Drops the arrays and the links to the neighbour layers.
	 */
	public void cleanUp(){
		weights = null;
		weightChanges = null;
		neuronValues = null;
		desiredValues = null;
		errors = null;
		biasWeights = null;
		biasValues = null;
		linearOutput = null;
		parentLayer = null;
		childLayer = null;
	}

	public void calculateNeuronValues(){
		calculateNeuronValues(0, numberOfNodes - 1);
	}

	/**
	 * Computes the values of nodes start..end from the parent layer. The input layer keeps its
	 * values.
	 */
	public void calculateNeuronValues(int start, int end){
		if(parentLayer == null){
			return;
		}
		for(int j = start; j <= end; j++){
			double x = 0.0;
			for(int i = 0; i < numberOfParentNodes; i++){
				x += parentLayer.neuronValues[i] * parentLayer.weights[i][j];
			}
			x += parentLayer.biasValues[j] * parentLayer.biasWeights[j];
			if(childLayer == null && linearOutput[j]){
				neuronValues[j] = x;
			}else{
				neuronValues[j] = 1.0 / (1.0 + Math.exp(-x));
			}
		}
	}

	public void calculateErrors(){
		calculateErrors(0, numberOfNodes - 1);
	}

	/**
	 * Computes the errors of nodes start..end: from the desired values in the output layer, from
	 * the child layer's errors in a hidden layer, none in the input layer.
	 */
	public void calculateErrors(int start, int end){
		if(parentLayer == null){
			return;
		}
		for(int i = start; i <= end; i++){
			double v = neuronValues[i];
			if(childLayer == null){
				double d = desiredValues[i] - v;
				errors[i] = linearOutput[i] ? d : d * v * (1.0 - v);
			}else{
				double sum = 0.0;
				for(int j = 0; j < numberOfChildNodes; j++){
					sum += childLayer.errors[j] * weights[i][j];
				}
				errors[i] = sum * v * (1.0 - v);
			}
		}
	}

	public void adjustWeights(){
		adjustWeights(0, numberOfNodes - 1, 0, numberOfChildNodes - 1);
	}

	/**
	 * Adjusts the weights from nodes start..end to every child node, and the bias weights of child
	 * nodes childStart..childEnd, so threads with disjoint ranges write disjoint weights.
	 */
	public void adjustWeights(int start, int end, int childStart, int childEnd){
		if(childLayer == null){
			return;
		}
		for(int i = start; i <= end; i++){
			for(int j = 0; j < numberOfChildNodes; j++){
				double dw = learningRate * childLayer.errors[j] * neuronValues[i];
				if(useMomentum){
					weights[i][j] += dw + momentumFactor * weightChanges[i][j];
				}else{
					weights[i][j] += dw;
				}
				weightChanges[i][j] = dw;
			}
		}
		for(int j = childStart; j <= childEnd; j++){
			biasWeights[j] += learningRate * childLayer.errors[j] * biasValues[j];
		}
	}

	public boolean getLinearOutput(int index){
		return linearOutput[index];
	}

	public void setLinearOutput(boolean useLinear){
		for(int i = 0; i < numberOfNodes; i++){
			linearOutput[i] = useLinear;
		}
	}

	public void setLinearOutput(int index, boolean useLinear){
		linearOutput[index] = useLinear;
	}

	public void setLinearOutput(boolean[] useLinear){
		System.arraycopy(useLinear, 0, linearOutput, 0, numberOfNodes);
	}
}
