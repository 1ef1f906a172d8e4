/*
 * Trains a network with one input, five hidden nodes and one output on three fixed points (0.2 to
 * 0.7, 0.5 to 0.9 and 0.8 to 0.2). Each point is fed forward and back-propagated in turn for 10000
 * rounds, and the output is printed after every step, so the printed values show whether the
 * network converges.
 */
package graphtool;

import neuralnetwork.NeuralNetwork;

public class NeuralTest
{
	public static void main(String[] args)
	{
		NeuralNetwork neuralNetwork=new NeuralNetwork();
		neuralNetwork.initialize(new int[]{1,5,1});
		neuralNetwork.setLearningRate(0.5);
		for(int i=0;i<10000;i++)
		{
			neuralNetwork.setInput(0,0.2);
			neuralNetwork.feedForward();
			neuralNetwork.setDesiredOutput(0,0.7);
			neuralNetwork.backPropagate();
			System.out.println(neuralNetwork.getOutput(0));
			neuralNetwork.setInput(0,0.5);
			neuralNetwork.feedForward();
			neuralNetwork.setDesiredOutput(0,0.9);
			neuralNetwork.backPropagate();
			System.out.println(neuralNetwork.getOutput(0));
			neuralNetwork.setInput(0,0.8);
			neuralNetwork.feedForward();
			neuralNetwork.setDesiredOutput(0,0.2);
			neuralNetwork.backPropagate();
			System.out.println(neuralNetwork.getOutput(0));
		}
	}
}
