/*
 * Shows a picture and trains a neural network to reproduce it, mapping a pixel's relative position
 * (x,y in [0,1)) to its red, green and blue values. Swing controls pass settings to reset, which
 * rebuilds the network, and to learn, which starts a LearnThread that repeatedly samples random
 * pixels of org and trains on them. draw then evaluates the network at every pixel to fill dist.
 * The learnThread field works as a lock: while it is non-null, reset, learn, the draw button and
 * file or sample loading all return early, and the thread clears it itself when its run ends. main
 * runs the same panel inside a JFrame with the File menu shown.
 */
package graphtool;

import java.awt.Color;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;

import javax.imageio.ImageIO;
import javax.swing.JApplet;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JProgressBar;
import javax.swing.JScrollPane;
import javax.swing.JTextField;

import neuralnetwork.NeuralNetwork;

public class GraphTool extends JApplet implements ActionListener
{
	/**
	 * Used as the fields' initial text, and written back into a field whenever its text does not
	 * parse or is out of range.
	 */
	public static final int DEFAULT_REPEAT=100;
	public static final int DEFAULT_LAYERS=2;
	public static final int DEFAULT_NODES=10;
	public static final int DEFAULT_THREAD=1;


	public static final double DEFAULT_LEANINGRATE=0.01;

	/**
	 * When true, the File menu is not put on the menu bar and no file chooser is created; the
	 * no-argument constructor keeps it true.
	 */
	boolean appletMode=true;

	/** NeuralNetwork */
	NeuralNetwork neuralNetwork;

	/** JFileChooser */
	JFileChooser fileChooser;

	/** 原画像 */
	BufferedImage org;
	/** 学習結果 */
	BufferedImage dist;
	/** 元画像グラフィック */
	GraphView orgGraph;
	/** 結果グラフィック */
	GraphView distGraph;
	/** 繰り返し回数フィールド */
	JTextField repeatField=new JTextField(""+DEFAULT_REPEAT);
	/** レートフィールド */
	JTextField rateField=new JTextField(""+DEFAULT_LEANINGRATE);

	/** 各層のノード数フィールド */
	JTextField nodeNumField=new JTextField(""+DEFAULT_NODES);
	/** 中間層の数フィールド */
	JTextField layerNumField=new JTextField(""+DEFAULT_LAYERS);
	/** スレッド数フィールド */
	JTextField threadNumField=new JTextField(""+DEFAULT_THREAD);

	/** リセットボタン，ネットワークの再構築を行う */
	JButton resetButton=new JButton("reset");
	/** 学習ボタン，学習を始め、繰り返す */
	JButton learnButton=new JButton("learn");
	/** 停止ボタン，学習を停止する */
	JButton stopButton=new JButton("stop");
	/** 描画ボタン，画面の更新を行う */
	JButton drawButton=new JButton("draw");
	/** プログレスバー */
	JProgressBar progressBar=new JProgressBar();
	/** エラー情報 */
	JTextField errorField=new JTextField();
	/** 状態 */
	JTextField statusField=new JTextField();
	/** 描画するか？ */
	JCheckBox drawCheck=new JCheckBox("real time Draw",true);

	/** 学習スレッド */
	LearnThread learnThread=null;

	/**
	 * 初期化
	 */
	public GraphTool()
	{
		// reset runs before the graph views exist and reads the fields' default text, so a network
		// of DEFAULT_LAYERS hidden layers of DEFAULT_NODES nodes exists before any button is
		// pressed.
		reset();
		orgGraph=new GraphView();
		distGraph=new GraphView();
		makeLayout();
	}

	/**
	 * 初期化
	 */
	public GraphTool(boolean appletMode)
	{
		this.appletMode=appletMode;
		if(!appletMode)
		{
			// Created only outside applet mode, the one mode where the File menu that uses it is
			// shown.
			fileChooser=new JFileChooser();
		}
		reset();
		orgGraph=new GraphView();
		distGraph=new GraphView();
		makeLayout();
	}

	/**
	 * Lays out a grid: row 0 holds the two picture panes, each two columns wide; rows 1 to 5 hold
	 * labels in column 0, their fields in column 1 and the check box and buttons in column 3; rows
	 * 6 to 8 hold the progress bar, error field and status field across four columns.
	 */
	private void makeLayout()
	{
		errorField.setEditable(false);
		statusField.setEditable(false);
		GridBagLayout gbl=new GridBagLayout();
		GridBagConstraints gbc=new GridBagConstraints();

		setLayout(gbl);

		// JMenuBar
		JMenuBar menuBar=new JMenuBar();

		JMenu fileMenu=new JMenu("File");
		JMenuItem openMenu=new JMenuItem("open");
		JMenuItem openNetworkMenu=new JMenuItem("open_network");
		JMenuItem saveNetworkMenu=new JMenuItem("save_network");
		fileMenu.add(openMenu);
		fileMenu.add(openNetworkMenu);
		fileMenu.add(saveNetworkMenu);
		openMenu.addActionListener(this);
		openNetworkMenu.addActionListener(this);
		saveNetworkMenu.addActionListener(this);
		// The file items are built and listened to in both modes, but they only reach the menu bar
		// outside applet mode.
		if(!appletMode)
		{
			menuBar.add(fileMenu);
		}

		JMenu sampleMenu=new JMenu("Sample");
		JMenuItem sample1item=new JMenuItem("sample1");
		JMenuItem sample2item=new JMenuItem("sample2");
		JMenuItem sample3item=new JMenuItem("sample3");
		JMenuItem sample4item=new JMenuItem("sample4");
		sample1item.addActionListener(this);
		sample2item.addActionListener(this);
		sample3item.addActionListener(this);
		sample4item.addActionListener(this);
		sampleMenu.add(sample1item);
		sampleMenu.add(sample2item);
		sampleMenu.add(sample3item);
		sampleMenu.add(sample4item);
		menuBar.add(sampleMenu);

		setJMenuBar(menuBar);

		JScrollPane orgGraphPane=new JScrollPane(orgGraph);
		JScrollPane distGraphPane=new JScrollPane(distGraph);
		orgGraphPane.setSize(300,300);
		distGraphPane.setSize(300,300);

		// Only the two picture panes get nonzero weight, so they take all extra space when the
		// window grows.
		gbc.weightx=1.0;
		gbc.weighty=1.0;
		gbc.fill=GridBagConstraints.BOTH;

		// グラフ描画用パネル設定
		gbc.gridwidth=2;
		gbc.gridx=0;
		gbc.gridy=0;
		gbl.setConstraints(orgGraphPane,gbc);
		gbc.gridx=2;
		gbl.setConstraints(distGraphPane,gbc);
		getContentPane().add(orgGraphPane);
		getContentPane().add(distGraphPane);

		gbc.weightx=0.0;
		gbc.weighty=0.0;
		gbc.gridwidth=1;

		// ラベル設定
		gbc.gridy=1;
		gbc.gridx=0;
		JLabel nodeNumLabel=new JLabel("Number of Nodes");
		JLabel layerNumLabel=new JLabel("Number of Layers");
		JLabel threadNumLabel=new JLabel("Number of Threads");
		JLabel learnRepeatNumLabel=new JLabel("Learning repeat");
		JLabel learnRateLabel=new JLabel("Learning rate");
		gbl.setConstraints(nodeNumLabel,gbc);
		gbc.gridy=2;
		gbl.setConstraints(layerNumLabel,gbc);
		gbc.gridy=3;
		gbl.setConstraints(learnRateLabel,gbc);
		gbc.gridy=4;
		gbl.setConstraints(learnRepeatNumLabel,gbc);
		gbc.gridy=5;
		gbl.setConstraints(threadNumLabel,gbc);
		getContentPane().add(nodeNumLabel);
		getContentPane().add(layerNumLabel);
		getContentPane().add(learnRateLabel);
		getContentPane().add(learnRepeatNumLabel);
		getContentPane().add(threadNumLabel);

		// テキストフィールド設定
		gbc.gridx=1;
		gbc.gridy=1;
		gbl.setConstraints(nodeNumField,gbc);
		gbc.gridy=2;
		gbl.setConstraints(layerNumField,gbc);
		gbc.gridy=3;
		gbl.setConstraints(rateField,gbc);
		gbc.gridy=4;
		gbl.setConstraints(repeatField,gbc);
		gbc.gridy=5;
		gbl.setConstraints(threadNumField,gbc);
		getContentPane().add(nodeNumField);
		getContentPane().add(layerNumField);
		getContentPane().add(rateField);
		getContentPane().add(repeatField);
		getContentPane().add(threadNumField);

		// ボタン
		gbc.gridx=3;
		gbc.gridy=1;
		gbl.setConstraints(drawCheck,gbc);
		gbc.gridy=2;
		gbl.setConstraints(resetButton,gbc);
		gbc.gridy=3;
		gbl.setConstraints(learnButton,gbc);
		gbc.gridy=4;
		gbl.setConstraints(stopButton,gbc);
		gbc.gridy=5;
		gbl.setConstraints(drawButton,gbc);

		resetButton.addActionListener(this);
		learnButton.addActionListener(this);
		stopButton.addActionListener(this);
		drawButton.addActionListener(this);

		getContentPane().add(drawCheck);
		getContentPane().add(resetButton);
		getContentPane().add(learnButton);
		getContentPane().add(stopButton);
		getContentPane().add(drawButton);

		// プログレスバー
		gbc.gridx=0;
		gbc.gridwidth=4;
		gbc.gridy=6;
		gbl.setConstraints(progressBar,gbc);
		gbc.gridy=7;
		gbl.setConstraints(errorField,gbc);
		gbc.gridy=8;
		gbl.setConstraints(statusField,gbc);
		getContentPane().add(progressBar);
		getContentPane().add(errorField);
		getContentPane().add(statusField);

		// Sets the initial button states and the Ready. status, since no learning thread exists
		// yet.
		updateStatus();

	}

	@Override
	public void actionPerformed(ActionEvent e)
	{

		// Commands are the menu items' and buttons' text, except the stop button's, which
		// updateStatus switches between stop and force_stop. Loading actions return while
		// learnThread is set, since that thread reads org and the network.
		if(e.getActionCommand().equals("open"))
		{
			if(learnThread!=null)
			{
				return;
			}
			if(fileChooser.showOpenDialog(this)!=JFileChooser.APPROVE_OPTION)
			{
				return;
			}
			File target=fileChooser.getSelectedFile();
			try
			{
				loadImage(target.toURL());
			} catch(MalformedURLException ex)
			{
				ex.printStackTrace();
			}
		}
		else if(e.getActionCommand().equals("open_network"))
		{
			if(learnThread!=null)
			{
				return;
			}
			if(fileChooser.showOpenDialog(this)!=JFileChooser.APPROVE_OPTION)
			{
				return;
			}
			File target=fileChooser.getSelectedFile();
			try(FileInputStream in=new FileInputStream(target))
			{
				neuralNetwork=NeuralNetwork.loadFromStream(in);
			}
			catch(IOException exc)
			{
				exc.printStackTrace();
			}
		}
		else if(e.getActionCommand().equals("save_network"))
		{
			if(learnThread!=null)
			{
				return;
			}
			if(fileChooser.showSaveDialog(this)!=JFileChooser.APPROVE_OPTION)
			{
				return;
			}
			File target=fileChooser.getSelectedFile();
			try(FileOutputStream out=new FileOutputStream(target))
			{
				NeuralNetwork.dumpToStream(out,neuralNetwork);
			}
			catch(IOException exc)
			{
				exc.printStackTrace();
			}
		}
		else if(e.getActionCommand().equals("reset"))
		{
			reset();
		}
		else if(e.getActionCommand().equals("learn"))
		{
			learn();
		}
		else if(e.getActionCommand().equals("stop"))
		{
			// A plain stop only clears the thread's flag and does not wait; the thread ends by
			// itself after its current round.
			stopLearn(false,false);
		}
		else if(e.getActionCommand().equals("force_stop"))
		{
			// Force stop also calls the network's stop and then waits for the thread to end.
			stopLearn(true,true);
		}
		else if(e.getActionCommand().equals("draw"))
		{
			draw(false);
		}
		else if(e.getActionCommand().matches("sample."))
		{
			if(learnThread!=null)
			{
				return;
			}
			loadImage(getClass().getClassLoader().getResource(e.getActionCommand()+".png"));
		}
	}

	private void setStatus(String msg)
	{
		statusField.setText(msg);
	}

	/**
	 * Derives every control's state from one snapshot of learnThread: while a thread exists, only
	 * the stop button is enabled. Once stop has cleared the thread's flag but the thread is still
	 * running, the same button becomes force stop.
	 */
	private void updateStatus()
	{
		LearnThread thread=learnThread;
		boolean lock=thread!=null;
		learnButton.setEnabled(!lock);
		stopButton.setEnabled(lock);
		if(lock)
		{
			if(thread.isLearning())
			{
				stopButton.setText("stop");
				stopButton.setActionCommand("stop");
				setStatus("Learning.");
			}
			else
			{
				stopButton.setText("force stop");
				stopButton.setActionCommand("force_stop");
				setStatus("Waiting for learning stop.");
			}
		}
		else
		{
			setStatus("Ready.");
		}
		drawButton.setEnabled(!lock);
		resetButton.setEnabled(!lock);

	}

	/**
	 * 学習メソッド
	 */
	private void learn()
	{
		// Each field is checked in turn. The first bad value is reset to its default and learning
		// does not start. The rate is accepted in [0,1]. Node and layer settings take effect only
		// on reset. Without a picture learning does not start either.
		if(learnThread!=null||org==null)
		{
			return;
		}

		int repeat;
		try
		{
			repeat=Integer.valueOf(repeatField.getText());
			if(repeat<1)
			{
				throw new NumberFormatException();
			}
		}
		catch(NumberFormatException e)
		{
			repeatField.setText(""+DEFAULT_REPEAT);
			return;
		}

		double rate;
		try
		{
			rate=Double.valueOf(rateField.getText());
			if(rate<0.00||rate>1.00)
			{
				throw new NumberFormatException();
			}
		}
		catch(NumberFormatException e)
		{
			rateField.setText(""+DEFAULT_LEANINGRATE);
			return;
		}

		int threads;
		try
		{
			threads=Integer.valueOf(threadNumField.getText());
			if(threads<1)
			{
				throw new NumberFormatException();
			}
		}
		catch (NumberFormatException e)
		{
			threadNumField.setText(""+DEFAULT_THREAD);
			return;
		}

		// The validated rate is applied to the current network before the thread starts.
		neuralNetwork.setLearningRate(rate);
		// Setting learnThread here locks out reset, learn, the draw button and loading until the
		// thread clears it at the end of run.
		learnThread=new LearnThread(repeat,threads);
		learnThread.setPriority(Thread.NORM_PRIORITY-1);
		learnThread.start();
		updateStatus();

	}

	/**
	 * 学習を停止するメソッド
	 * @param block 学習が終了するまで待つ
	 * @param force 強制的に中断する
	 */
	private void stopLearn(boolean block,boolean force)
	{
		// With block true this waits on join until the thread has finished its run. The thread
		// clears learnThread when it ends, so a local copy is used.
		LearnThread thread=learnThread;
		if(thread==null)
		{
			return;
		}
		if(force)
		{
			thread.forceStopLearning();
		}
		else
		{
			thread.stopLearning();
		}
		if(block)
		{
			try
			{
				thread.join();
			}
			catch(InterruptedException e)
			{
				e.printStackTrace();
			}

		}
		updateStatus();
	}

	/**
	 * 描画するメソッド
	 * @param force 学習中に強制的に描画する
	 */
	private void draw(boolean force)
	{
		// While learning, only the thread's own calls with force true draw, so the draw button
		// does nothing during training.
		if(learnThread!=null&&!force)
		{
			return;
		}
		// The result has the picture's size; without a picture, the current size of the result
		// view is used.
		if(org!=null)
		{
			dist=new BufferedImage(org.getWidth(),org.getHeight(),BufferedImage.TYPE_INT_RGB);
		}
		else
		{
			dist=new BufferedImage(distGraph.getWidth(),distGraph.getHeight(),BufferedImage.TYPE_INT_RGB);
		}
		for(int i=0;i<dist.getWidth();i++)
		{
			for(int j=0;j<dist.getHeight();j++)
			{
				// Inputs are the pixel position scaled to [0,1), the same range the learning
				// thread samples from.
				double x=(double)i/dist.getWidth();
				double y=(double)j/dist.getHeight();
				neuralNetwork.setInput(0,x);
				neuralNetwork.setInput(1,y);
				neuralNetwork.feedForward();
				double ir=neuralNetwork.getOutput(0);
				double ig=neuralNetwork.getOutput(1);
				double ib=neuralNetwork.getOutput(2);
				// Outputs are scaled by 256 and clamped to 0..255, the range Color accepts: 0.5
				// gives 128, 1.0 gives 256 and becomes 255, and -0.1 gives -25 and becomes 0.
				int r=(int)(ir*256.0);
				int g=(int)(ig*256.0);
				int b=(int)(ib*256.0);
				r=r<0 ? 0 : r;
				g=g<0 ? 0 : g;
				b=b<0 ? 0 : b;
				r=r>255 ? 255 : r;
				g=g>255 ? 255 : g;
				b=b>255 ? 255 : b;
				Color color=new Color(r,g,b);
				dist.setRGB(i,j,color.getRGB());
			}
		}
		distGraph.setImage(dist);
		repaint();
	}

	/**
	 * 各種設定の元、ネットワークを再構成します
	 */
	private void reset()
	{
		if(learnThread!=null)
		{
			return;
		}
		// Each setting is checked in turn; the first bad one is reset to its default, and the
		// current network is kept unchanged.
		int layernum;// 中間層の数
		int nodenum;// ノード数
		double rate;// 学習レート

		// 中間層の数を読み取り
		try
		{
			layernum=Integer.valueOf(layerNumField.getText());
			if(layernum<1)
			{
				layerNumField.setText(""+DEFAULT_LAYERS);
				return;
			}
		}
		catch(NumberFormatException e)
		{
			layerNumField.setText(""+DEFAULT_LAYERS);
			return;
		}

		// 各層ノードの数を読み取り
		try
		{
			nodenum=Integer.valueOf(nodeNumField.getText());
			if(nodenum<1)
			{
				nodeNumField.setText(""+DEFAULT_NODES);
				return;
			}
		}
		catch(NumberFormatException e)
		{
			nodeNumField.setText(""+DEFAULT_NODES);
			return;
		}

		// 学習レートを読み取り
		try
		{
			rate=Double.valueOf(rateField.getText());
			if(rate<0.00||rate>1.00)
			{
				rateField.setText(""+DEFAULT_LEANINGRATE);
				return;
			}
		}
		catch(NumberFormatException e)
		{
			rateField.setText(""+DEFAULT_LEANINGRATE);
			return;
		}

		// Layer sizes are 2 inputs (x,y), layernum hidden layers of nodenum nodes each, and 3
		// outputs (r,g,b); for example, 2 layers of 10 nodes give {2,10,10,3}.
		int[] layers=new int[layernum+2];
		for(int i=1;i<layers.length-1;i++)
		{
			layers[i]=nodenum;
		}
		layers[0]=2;
		layers[layers.length-1]=3;

		if(neuralNetwork!=null)
		{
			neuralNetwork.cleanUp();
		}
		// ネットワーク作成
		neuralNetwork=new NeuralNetwork();
		neuralNetwork.initialize(layers);
		neuralNetwork.setLearningRate(rate);
		neuralNetwork.setLinearOutput(true);
		setStatus("Network is reseted.");
	}

	private void loadImage(URL url)
	{
		// 画像読み込み
		try
		{
			// If reading fails, the error is shown in a dialog and org keeps its previous picture,
			// which is then set on the view again.
			org=ImageIO.read(url);
		} catch(IOException exc)
		{
			exc.printStackTrace();
			JOptionPane.showMessageDialog(this,exc);
		}

		orgGraph.setImage(org);
		repaint();
	}

	@Override
	public void start()
	{
		// Each time the applet starts, sample1.png from the class path is loaded as the picture.
		super.start();
		loadImage(getClass().getClassLoader().getResource("sample1.png"));
	}

	@Override
	public void stop()
	{
		super.stop();
		// Forces the network's learning to stop without waiting for the thread to end.
		stopLearn(false,true);
	}

	public static void main(String[] args)
	{
		GraphTool gt=new GraphTool(false);
		JFrame f=new JFrame();
		f.getContentPane().add(gt);
		f.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
		f.setSize(500,500);
		f.setVisible(true);
		// The picture is loaded through the system class loader after the frame is visible.
		gt.loadImage(ClassLoader.getSystemResource("sample1.png"));
	}

	/**
	 * Runs learnRepeat rounds of training with the given number of worker threads on the network.
	 * goFlag is volatile, so a stop set from the UI thread is seen by the loop.
	 */
	class LearnThread extends Thread
	{
		int learnRepeat=0;
		int threads=0;
		volatile boolean goFlag=false;


		public LearnThread(int learnRepeat,int threads)
		{
			this.learnRepeat=learnRepeat;
			this.threads=threads;
		}

		public void stopLearning()
		{
			goFlag=false;
		}
		public void forceStopLearning()
		{
			goFlag=false;
			neuralNetwork.stopLearinng();
		}
		public boolean isLearning()
		{
			return goFlag;
		}

		/*
		 * 学習スレッド
		 */
		@Override
		public synchronized void start()
		{
			// goFlag is set before super.start, so isLearning is already true when learn calls
			// updateStatus right after starting the thread.
			goFlag=true;
			super.start();
		}
		@Override
		public void run()
		{
			super.run();
			// Each round trains on as many samples as the picture has pixels; for example, a
			// 100x50 picture gives 5000.
			int num=org.getHeight()*org.getWidth();// ピクセル数

			progressBar.setStringPainted(true);
			progressBar.setMinimum(0);
			progressBar.setMaximum(learnRepeat);
			progressBar.setValue(0);
			progressBar.setString("0/"+learnRepeat);

			// The arrays are allocated once and refilled every round.
			double[][] inputData=new double[num][2];
			double[][] desiredData=new double[num][3];
			double error=0.0;


			// Worker threads are prepared once here and disposed after the loop, both with the
			// same count.
			neuralNetwork.prepareLearningThreads(threads);
			long updateTime=System.currentTimeMillis()+1000;
			// goFlag is checked only between rounds, so a plain stop lets the current round
			// finish.
			for(int t=0;t<learnRepeat&&goFlag;t++)
			{
				for(int h=0;h<num;h++)
				{
					// Positions are drawn at random with replacement, so a round may repeat some
					// pixels and miss others; x in [0,1) times the width gives a column from 0 to
					// width-1.
					double x=Math.random();
					double y=Math.random();// 点の位置
					int px=(int)(org.getWidth()*x);
					int py=(int)(org.getHeight()*y);
					Color color=new Color(org.getRGB(px,py));// ピクセルのカラー
					int r=color.getRed();
					int g=color.getGreen();
					int b=color.getBlue();
					// Target colors are scaled to [0,1]; for example, 255 becomes 1.0 and 128
					// becomes about 0.502.
					double dr=r/255.0;
					double dg=g/255.0;
					double db=b/255.0;
					inputData[h][0]=x;
					inputData[h][1]=y;
					desiredData[h][0]=dr;
					desiredData[h][1]=dg;
					desiredData[h][2]=db;
				}
				double ce=neuralNetwork.startLearnWithMultiThread(threads,inputData,desiredData);
				error=ce;
				long ct=System.currentTimeMillis();
				int k=t+1;
				// Drawing, progress and error display are throttled to at most once a second, with
				// k the number of finished rounds.
				if(ct>updateTime)
				{
					updateTime=ct+1000;
					if(drawCheck.isSelected())
					{
						draw(true);
					}
					progressBar.setValue(k);
					progressBar.setString(""+k+"/"+learnRepeat);
					errorField.setText(String.valueOf(ce));
				}
			}

			// After the loop, the picture is drawn once more whatever the check box says, and the
			// progress bar shows the full count even if learning was stopped early.
			draw(true);
			progressBar.setValue(learnRepeat);
			progressBar.setString(""+learnRepeat+"/"+learnRepeat);
			neuralNetwork.disposeLearningThreads(threads);
			errorField.setText(String.valueOf(error));

			// 学習が終了したのでスレッドを解除
			learnThread=null;
			updateStatus();
			goFlag=false;
		}

	}

}
