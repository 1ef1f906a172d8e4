/*
 * Trains a feed-forward neural network on records read from a gzip-compressed binary file. It
 * shows each record's target values next to the network's outputs as a paged color graph. Swing
 * controls set the hidden-layer sizes, learning rate, repeat count and thread count; reset builds
 * a network sized by the loaded record dimensions. Learn runs training on a background LearnThread
 * that redraws the graph about once a second and updates two progress bars. The record arrays,
 * network and image are shared by the UI code and that thread, so draw, reset and the file actions
 * do nothing while learnThread is set, and the thread clears it when it ends.
 */
package obvifen.client;

import graphtool.GraphView;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.zip.GZIPInputStream;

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
import javax.swing.JSpinner;
import javax.swing.JTextField;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import neuralnetwork.NeuralNetwork;

/**
 * Acts as the listener for its own buttons, menu items, check box and page spinner, dispatching on
 * the action command in actionPerformed.
 */
public class AiLearningTool extends JApplet implements
        ActionListener, ChangeListener {

    //初期の学習回数。
    public static final int DEFAULT_REPEAT = 1000;
    //初期の学習率。
    public static final double DEFAULT_LEANINGRATE = 0.001;
    /**
     * Height in pixels of one colored bar; each output gets two bars plus a one-pixel separator,
     * so 21 rows.
     */
    public static final int BAR_WIDTH = 10;
    /**
     * Width of the graph image in pixels, and so the number of records shown on one page, one
     * record per column.
     */
    public static final int DEFAULT_GRAPH_WIDTH = 500;
    /**
     * Default hidden-layer sizes; reset puts the input and output counts around them.
     */
    public static final String DEFAULT_LAYOUT = "200, 100, 50";

    /**
     * Replaced by reset and by load; read by drawing and by the learn thread.
     */
    NeuralNetwork neuralNetwork;

    /**
     * File chooser filters for record files and network files; actionPerformed swaps them so the
     * dialog offers one kind at a time.
     */
    RecFilter recFilter = new RecFilter();

    NNFilter nnFilter = new NNFilter();

    /**
     * Only created when a working directory is given, which is also the only case in which the
     * File menu that uses it is shown.
     */
    JFileChooser fileChooser;
    //レコードからの訓練データ。
    double[][] orgInputData = new double[0][0];

    //レコードからの目標値。
    double[][] orgDesiredData = new double[0][0];

    //目標値ごとの最小値。
    double[] orgDesiredMin = new double[0];

    /**
     * Per-output maximum of the targets; with orgDesiredMin it scales values to colors in
     * doubleToRGB.
     */
    double[] orgDesiredMax = new double[0];
    //表示用の画像。
    BufferedImage org;
    //表示用のパネル。
    GraphView orgGraph;
    //学習回数の入力テキストボックス。
    JTextField repeatField = new JTextField("1000");
    //学習率の入力テキストボックス。
    JTextField rateField = new JTextField("0.0010");

    /**
     * Number of learning threads; 1 trains inline on the learn thread, more hands each pass to the
     * network's multi-thread learning.
     */
    JTextField threadNumField = new JTextField("1");

    /**
     * Comma-separated hidden-layer sizes, parsed by reset and filled in by load.
     */
    JTextField layerLayoutField = new JTextField(DEFAULT_LAYOUT);

    JButton resetButton = new JButton("reset");

    JButton learnButton = new JButton("learn");

    JButton stopButton = new JButton("stop");

    JButton drawButton = new JButton("draw");

    JProgressBar errorBar = new JProgressBar();

    JProgressBar progressBar = new JProgressBar();

    /**
     * Selects the graph page; stateChanged wraps its value around the valid page range.
     */
    JSpinner drawGraphPageSpinner = new JSpinner();

    /**
     * When cleared, draw(BufferedImage) only blanks the image.
     */
    JCheckBox drawGraphCheck = new JCheckBox("Draw graph", true);

    /**
     * Zero-based page index; page p shows records p*500 through p*500+499.
     */
    int drawGraphPage = 0;

    /**
     * Null hides the File menu; main passes the current directory.
     */
    File workDir = null;

    //入力データの次元数。
    int inputNeuronNum = 1;
    //出力(目標値)の次元数。
    int outputNeuronNum = 1;

    /**
     * Set by learn before the thread starts and cleared by the thread at the end of run; non-null
     * means learning is in progress.
     */
    LearnThread learnThread = null;

    /**
     * Builds the initial 1-input, 1-output network before the layout, so a network exists before
     * any button can fire; without a working directory there is no file chooser and no File menu.
     */
    public AiLearningTool() {
        reset();
        orgGraph = new GraphView();
        makeLayout();
    }

    /**
     * The chooser is created before makeLayout, which shows the File menu only when a working
     * directory exists; hidden files are listed too.
     */
    public AiLearningTool(File workdir) {
        workDir = workdir;
        if(workDir != null) {
            fileChooser = new JFileChooser(workDir);
            fileChooser.setFileHidingEnabled(false);
        }
        reset();
        orgGraph = new GraphView();
        makeLayout();
    }

    /**
     * Places the graph in row 0 across four columns with all extra space, the draw controls in row
     * 1, labels, fields and buttons in rows 2 to 5, and the two progress bars in rows 6 and 7.
     */
    private void makeLayout() {
        GridBagLayout gbl = new GridBagLayout();
        GridBagConstraints gbc = new GridBagConstraints();
        setLayout(gbl);

        //Menuの設定
        JMenuBar menuBar = new JMenuBar();
        JMenu fileMenu = new JMenu("File");
        JMenuItem openMenu = new JMenuItem("open");
        JMenuItem openNetworkMenu = new JMenuItem("open_network");
        JMenuItem saveNetworkMenu = new JMenuItem("save_network");
        fileMenu.add(openMenu);
        fileMenu.add(openNetworkMenu);
        fileMenu.add(saveNetworkMenu);

        openMenu.addActionListener(this);
        openNetworkMenu.addActionListener(this);
        saveNetworkMenu.addActionListener(this);

        if(workDir != null)
            menuBar.add(fileMenu);
        setJMenuBar(menuBar);

        //グラフの部品
        JScrollPane orgGraphPane = new JScrollPane(orgGraph);
        orgGraphPane.setSize(300, 300);
        gbc.weightx = 1; gbc.weighty = 1;
        gbc.fill = GridBagConstraints.BOTH;
        gbc.gridwidth = 4;
        gbc.gridx = 0; gbc.gridy = 0;
        gbl.setConstraints(orgGraphPane, gbc);
        gbc.gridx = 2;
        getContentPane().add(orgGraphPane);

        //入力フォームの部品
        gbc.weightx = 0;
        gbc.weighty = 0;
        gbc.gridwidth = 1;
        gbc.gridy = 2;
        gbc.gridx = 0;
        JLabel layerLayoutLabel = new JLabel("Layer layout");
        JLabel threadNumLabel = new JLabel("Number of Thread");
        JLabel learnRepeatNumLabel = new JLabel("Learn repeat");
        JLabel learnRateLabel = new JLabel("Learning rate");
        gbc.gridy = 2;
        gbl.setConstraints(layerLayoutLabel, gbc);
        gbc.gridy = 3;
        gbl.setConstraints(threadNumLabel, gbc);
        gbc.gridy = 4;
        gbl.setConstraints(learnRateLabel, gbc);
        gbc.gridy = 5;
        gbl.setConstraints(learnRepeatNumLabel, gbc);
        getContentPane().add(layerLayoutLabel);
        getContentPane().add(threadNumLabel);
        getContentPane().add(learnRateLabel);
        getContentPane().add(learnRepeatNumLabel);
        gbc.weightx = 1;
        gbc.gridx = 1;
        gbc.gridy = 2;
        gbl.setConstraints(layerLayoutField, gbc);
        gbc.gridy = 3;
        gbl.setConstraints(threadNumField, gbc);
        gbc.gridy = 4;
        gbl.setConstraints(rateField, gbc);
        gbc.gridy = 5;
        gbl.setConstraints(repeatField, gbc);
        getContentPane().add(layerLayoutField);
        getContentPane().add(threadNumField);
        getContentPane().add(rateField);
        getContentPane().add(repeatField);
        //Drawボタンの部品
        JLabel drawGraphPageLabel = new JLabel("page of Graph");
        gbc.weightx = 0;
        gbc.gridy = 1;
        gbc.gridx = 0;
        gbl.setConstraints(drawGraphCheck, gbc);
        gbc.gridx = 1;
        gbl.setConstraints(drawGraphPageLabel, gbc);
        gbc.gridx = 2;
        gbl.setConstraints(drawGraphPageSpinner, gbc);
        drawGraphCheck.setActionCommand("drawGraphCheck");
        drawGraphCheck.addActionListener(this);
        drawGraphPageSpinner.addChangeListener(this);
        getContentPane().add(drawGraphCheck);
        getContentPane().add(drawGraphPageSpinner);
        getContentPane().add(drawGraphPageLabel);

        //ボタンの部品
        gbc.gridx = 2;
        gbc.gridy = 2;
        gbl.setConstraints(resetButton, gbc);
        gbc.gridy = 3;
        gbl.setConstraints(learnButton, gbc);
        gbc.gridy = 4;
        gbl.setConstraints(stopButton, gbc);
        gbc.gridy = 5;
        gbl.setConstraints(drawButton, gbc);

        resetButton.addActionListener(this);
        learnButton.addActionListener(this);
        stopButton.addActionListener(this);
        drawButton.addActionListener(this);
        getContentPane().add(resetButton);
        getContentPane().add(learnButton);
        getContentPane().add(stopButton);
        getContentPane().add(drawButton);

        //プログレスバーの部品
        gbc.gridx = 0;
        gbc.gridy = 6;
        gbc.gridwidth = 4;
        gbl.setConstraints(progressBar, gbc);
        getContentPane().add(progressBar);
        gbc.gridy = 7;
        gbl.setConstraints(errorBar, gbc);
        getContentPane().add(errorBar);

        // Called once the buttons exist so their initial enabled state matches no learning in
        // progress.
        setStatus();

        progressBar.setStringPainted(true);
        errorBar.setStringPainted(true);
    }

    /**
     * For the buttons and menu items the action command is their label text; the check box was
     * given its own command in makeLayout.
     */
    public void actionPerformed(ActionEvent e) {
        // The three file actions are ignored while learning so the network and record arrays are
        // not replaced under the running thread.
        if(e.getActionCommand().equals("open")) {
            if(learnThread != null)
                return;
            // Only the record filter is offered when opening records.
            fileChooser.removeChoosableFileFilter(nnFilter);
            fileChooser.addChoosableFileFilter(recFilter);
            if(fileChooser.showOpenDialog(this) != JFileChooser.APPROVE_OPTION)
                return;
            File target = fileChooser.getSelectedFile();
            try {
                loadRecord(target.toURL());
            } catch (MalformedURLException ex) {
                ex.printStackTrace();
            }
        } else if(e.getActionCommand().equals("open_network")) {
            if(learnThread != null)
                return;
            fileChooser.removeChoosableFileFilter(recFilter);
            fileChooser.addChoosableFileFilter(nnFilter);
            if(fileChooser.showOpenDialog(this) != JFileChooser.APPROVE_OPTION)
                return;
            File target = fileChooser.getSelectedFile();
            try {
                load(target);
            } catch (IOException exc) {
                exc.printStackTrace();
            }
        } else if(e.getActionCommand().equals("save_network")) {
            if(learnThread != null)
                return;
            fileChooser.removeChoosableFileFilter(recFilter);
            fileChooser.addChoosableFileFilter(nnFilter);
            if(fileChooser.showSaveDialog(this) != JFileChooser.APPROVE_OPTION)
                return;
            File target = fileChooser.getSelectedFile();
            try {
                save(target);
            } catch (IOException exc) {
                exc.printStackTrace();
            }
        } else if(e.getActionCommand().equals("reset")) {
            reset();
        } else if(e.getActionCommand().equals("learn")) {
            learn();
        } else if(e.getActionCommand().equals("stop")) {
            stopLearn();
        } else if(e.getActionCommand().equals("draw")) {
            if(org != null) {
                draw();
            }
        } else if(e.getActionCommand().equals("drawGraphCheck")) {
            if(org != null) {
                draw();
            }
        }
    }

    /**
     * Keeps the page in range by wrapping: below 0 goes to the last page, past the last goes to
     * page 0. With 1200 records pages is 2, so values 0 to 2 are kept and 3 becomes 0.
     */
    public void stateChanged(ChangeEvent e) {
        if(e.getSource() == drawGraphPageSpinner) {
            //画像の枚数。
            int pages = orgInputData.length/DEFAULT_GRAPH_WIDTH;
            try {
                drawGraphPage = Integer.valueOf(drawGraphPageSpinner.
                        getValue().toString());
                if(drawGraphPage < 0) {
                    drawGraphPage = pages;
                    drawGraphPageSpinner.setValue(new Integer(pages));
                } else if(pages < drawGraphPage) {
                    drawGraphPage = 0;
                    drawGraphPageSpinner.setValue(new Integer(0));
                }
            } catch(NumberFormatException exc) {
                // An unreadable value falls back to the first page.
                drawGraphPage = 0;
                drawGraphPageSpinner.setValue(new Integer(0));
            }
            draw();
        }
    }

    /**
     * Learn, draw and reset are disabled and stop is enabled while a learn thread exists.
     */
    private void setStatus() {
        boolean lock = (learnThread != null);
        learnButton.setEnabled(!lock);
        stopButton.setEnabled(lock);
        drawButton.setEnabled(!lock);
        resetButton.setEnabled(!lock);
    }

    /**
     * Each field is checked in turn; an invalid value is replaced by its default and learning is
     * not started, so the user sees the corrected value and presses learn again.
     */
    private void learn() {
        if(learnThread != null)
            return;
        //学習回数のValidationCheck
        int repeat;
        try {
            repeat = Integer.parseInt(repeatField.getText());
            if(repeat < 1)
                throw new NumberFormatException();
        } catch (NumberFormatException e) {
            repeatField.setText("" + DEFAULT_REPEAT);
            return;
        }

        int threadNum;
        try {
            threadNum = Integer.parseInt(threadNumField.getText());
            if(threadNum < 1)
                throw new NumberFormatException();
        } catch (NumberFormatException e) {
            threadNumField.setText("1");
            return;
        }
        //学習率のValidationCheck
        double rate;
        try {
            rate = Double.parseDouble(rateField.getText());
            // Accepts 0 through 1 inclusive.
            if(rate < 0 || 1 < rate)
                throw new NumberFormatException();
        } catch (NumberFormatException e) {
            rateField.setText("0.0010");
            return;
        }

        // The rate is applied to the current network; its layout is only changed by reset.
        neuralNetwork.setLearningRate(rate);
        learnThread = new LearnThread(repeat, threadNum);
        learnThread.setPriority(Thread.MIN_PRIORITY);
        learnThread.start();
        setStatus();
    }

    /**
     * Asks the thread to finish and waits for it; the loop checks its flag only at the start of
     * each pass, so the wait includes the pass in progress.
     */
    public void stopLearn() {
        // The thread clears learnThread when it ends, so it is read once.
        LearnThread thread = learnThread;
        if(thread == null)
            return;
        thread.stopLearning();
        try {
            thread.join();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }

    private void draw() {
        // The network is shared with the learn thread, so drawing and error evaluation wait until
        // learning ends. Before a record file is loaded there is no image to draw on.
        if(learnThread != null || org == null)
            return;
        // Repaints the graph, then computes the mean error over all records with the current
        // network.
        draw(org);
        double error = 0;
        for(int i = 0; i < orgInputData.length; i++) {
            neuralNetwork.setInput(orgInputData[i]);
            neuralNetwork.feedForward();
            neuralNetwork.setDesiredOutput(orgDesiredData[i]);
            error += neuralNetwork.calculateError();
        }
        // With no records this is 0 divided by 0, so the bar shows NaN.
        error /= orgInputData.length;
        // Only the text is set here; the bar's value is set by the learn thread, scaled by a
        // million.
        errorBar.setString(error + "");
        
        repaint();
    }

    /**
     * Each column i is record offset+i; for each output j a yellow separator row at j*21 is
     * followed by 10 rows of the target color and 10 rows of the network's output color. With 2
     * outputs the second band starts at row 21, its target fills rows 22 to 31 and its output rows
     * 32 to 41.
     */
    private void draw(BufferedImage img) {
        //塗りつぶし
        Graphics g = img.getGraphics();
        g.setColor(Color.WHITE);
        g.fillRect(0, 0, img.getWidth(), img.getHeight());
        g.dispose();
        // Blanking happens first, so unchecking the box leaves a white image.
        if(!this.drawGraphCheck.isSelected())
            return;

        // The page can be out of range after a file with fewer records is loaded, so it is reset
        // to the first page.
        if(drawGraphPage < 0 ||
                orgInputData.length/DEFAULT_GRAPH_WIDTH < drawGraphPage) {
            drawGraphPage = 0;
            drawGraphPageSpinner.setValue(new Integer(0));
        }

        int offset = drawGraphPage*DEFAULT_GRAPH_WIDTH;
        for(int i = 0; i < DEFAULT_GRAPH_WIDTH; i++) {
            int x = offset + i;
            // The last page may be partly filled; columns past the end stay white.
            if(x >= orgInputData.length)
                break;
            Color[] cs1, cs2;
            cs1 = doubleToRGB(orgDesiredData[x]);
            // A fresh buffer sized to the output count receives the network's outputs for this
            // record.
            double[] ds = new double[outputNeuronNum];
            neuralNetwork.setInput(orgInputData[x]);
            neuralNetwork.feedForward();
            neuralNetwork.getOutput(ds);
            cs2 = doubleToRGB(ds);
            for(int j = 0; j < cs1.length; j++) {
                img.setRGB(i, j*(BAR_WIDTH*2+1), Color.YELLOW.getRGB());
                for(int k = 0; k < BAR_WIDTH; k++) {
                    img.setRGB(i, j*(BAR_WIDTH*2+1) + 1 + k, cs1[j].getRGB());
                    img.setRGB(i, j*(BAR_WIDTH*2+1) + 1 + BAR_WIDTH + k,
                            cs2[j].getRGB());
                }
            }
        }
    }

    /**
     * Builds a new network with layout input count, parsed hidden sizes, output count: text 200,
     * 100, 50 with 3 inputs and 2 outputs gives 3, 200, 100, 50, 2. A bad layout text or rate
     * restores the field's default and keeps the current network.
     */
    private void reset() {
        if(learnThread != null)
            return;
        int[] parsed = stringToIntArray(layerLayoutField.getText());
        if(parsed == null) {
            layerLayoutField.setText(DEFAULT_LAYOUT);
            return;
        }
        int[] layout = new int[parsed.length + 2];
        for(int i = 0; i < parsed.length; i++) {
            layout[i + 1] = parsed[i];
        }
        layout[0] = inputNeuronNum;
        layout[layout.length - 1] = outputNeuronNum;
        //学習率のValidation Check
        double rate;
        try {
            rate = Double.valueOf(rateField.getText());
            if(rate < 0 || 1 < rate) {
                rateField.setText("0.0010");
                return;
            }
        } catch (NumberFormatException e) {
            rateField.setText("0.0010");
            return;
        }

        // The old network is cleaned up before it is replaced.
        if(neuralNetwork != null)
            neuralNetwork.cleanUp();
        neuralNetwork = new NeuralNetwork();
        neuralNetwork.initialize(layout);
        neuralNetwork.setLearningRate(rate);
        neuralNetwork.setLinearOutput(false);
    }

    /**
     * Reads the whole gzip stream into memory, then parses a header of two ints, the input and
     * output counts, followed by records that each hold an int count and that many input doubles,
     * then the same for targets.
     */
    public void loadRecord(URL url) {
        if(learnThread != null)
            stopLearn();

        // 1 MiB is only the initial buffer size; the buffer grows as needed.
        ByteArrayOutputStream rawData = new ByteArrayOutputStream(1024*1024);
        InputStream in = null;
        try {
            in = new GZIPInputStream(url.openStream());
            int i;
            while((i = in.read()) != -1) {
                rawData.write(i);
            }
            byte[] rd = rawData.toByteArray();
            DataInputStream din = new DataInputStream(
                    new ByteArrayInputStream(rd));
            inputNeuronNum = din.readInt();
            outputNeuronNum = din.readInt();
            // Each record takes 8 bytes of counts plus 8 bytes per double. With 2 inputs and 1
            // output a record is 32 bytes; ten records make a 328-byte stream, and 328/32 is 10,
            // as the 8 header bytes drop out in integer division.
            int dataNum = (rd.length) /
                    (8 + (inputNeuronNum + outputNeuronNum) * Double.SIZE/8);
            orgInputData = new double[dataNum][inputNeuronNum];
            orgDesiredData = new double[dataNum][outputNeuronNum];
            orgDesiredMin = new double[outputNeuronNum];
            orgDesiredMax = new double[outputNeuronNum];
            // NaN marks a minimum or maximum that has not yet seen a value; the first target
            // replaces it.
            for(int j = 0; j < outputNeuronNum; j++) {
                orgDesiredMin[j] = Double.NaN;
                orgDesiredMax[j] = Double.NaN;
            }

            for(int j = 0; j < dataNum; j++) {
                // A record whose stored count differs from the header stops loading like a read
                // error: the records before it are kept and the network is rebuilt below.
                if(inputNeuronNum != din.readInt()) {
                    throw new IOException("record count differs from header");
                }
                for(int k = 0; k < inputNeuronNum; k++) {
                    orgInputData[j][k] = din.readDouble();
                }
                if(outputNeuronNum != din.readInt()) {
                    throw new IOException("record count differs from header");
                }
                for(int k = 0; k < outputNeuronNum; k++) {
                    orgDesiredData[j][k] = din.readDouble();
                    if(Double.isNaN(orgDesiredMin[k]) ||
                            orgDesiredData[j][k] < orgDesiredMin[k]) {
                        orgDesiredMin[k] = orgDesiredData[j][k];
                    }
                    if(Double.isNaN(orgDesiredMax[k]) ||
                            orgDesiredData[j][k] > orgDesiredMax[k]) {
                        orgDesiredMax[k] = orgDesiredData[j][k];
                    }
                }
            }
        } catch (IOException exc) {
            exc.printStackTrace();
            // Loading then carries on below, so the image and network are still rebuilt from
            // whatever arrays are in place.
            JOptionPane.showMessageDialog(this, exc);
        } finally {
            try {
                if (in != null) {
                    in.close();
                }
            } catch (IOException e) {
                //ignore
            }
        }

        // The image is 500 columns wide and 21 rows per output, matching draw(BufferedImage).
        org = new BufferedImage(DEFAULT_GRAPH_WIDTH,
                outputNeuronNum*(BAR_WIDTH*2+1), BufferedImage.TYPE_INT_RGB);
        orgGraph.setImage(org);
        // Rebuilds the network to fit the loaded input and output counts, discarding trained
        // weights, unless the layout or rate text is invalid; drawing then uses it.
        reset();
        draw();
    }

    public void start() {
        super.start();
    }

    /**
     * Stopping the applet also ends learning and waits for the thread.
     */
    public void stop() {
        super.stop();
        stopLearn();
    }

    /**
     * Runs the tool in a window with the current directory as working directory, so the File menu
     * is shown.
     */
    public static void main(String[] args) {
        AiLearningTool tool = new AiLearningTool(new File("./"));
        JFrame frame = new JFrame();
        frame.getContentPane().add(tool);
        frame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
        frame.setSize(500,500);
        frame.setVisible(true);
    }

    /**
     * Maps each output to a color: the value is scaled by that output's target minimum and maximum
     * to 0..1, shifted to -1..1, then negative values become red and positive blue. With min 0 and
     * max 10, 7.5 gives 0.75, then 0.5, so blue 127 and red 0; 5 gives black. If max equals min
     * the raw value is used unscaled.
     */
    public Color[] doubleToRGB(double[] ds) {
        Color[] cs = new Color[ds.length];
        for(int i = 0; i < ds.length; i++) {
            double d;
            //0から1に戻す。
            if(orgDesiredMax[i] - orgDesiredMin[i] != 0.0) {
                d = (ds[i] - orgDesiredMin[i])/
                (orgDesiredMax[i] - orgDesiredMin[i]);
            } else {
                d = ds[i];
            }
            //-1から1の間に変換
            d = (d - 0.5) * 2.0;
            int r = (int)(-d * 255);
            // Values outside the target range are clamped to full intensity.
            r = r < 0? 0: r; r = r > 255? 255: r;
            int b = (int)(d * 255);
            b = b < 0? 0: b; b = b > 255? 255: b;
            cs[i] = new Color(r, 0, b);
        }
        return cs;
    }

    /**
     * Runs the training loop for a fixed number of passes over all records, stopping early when
     * goFlag is cleared.
     */
    class LearnThread extends Thread {

        int learnRepeat = 0;
        int threadNum = 0;
        /**
         * Volatile so a clear from stopLearn on another thread is seen by the loop.
         */
        volatile boolean goFlag = true;

        public LearnThread(int learnRepeat, int threadNum) {
            this.learnRepeat = learnRepeat;
            this.threadNum = threadNum;
        }

        public void stopLearning() {
            this.goFlag = false;
        }

        /**
         * Each pass trains on every record and reports the mean error; the graph is redrawn when
         * more than a second has passed since the last redraw.
         */
        public void run() {
            super.run();

            FileWriter logWriter = null;
            //学習データの数
            int num = orgInputData.length;

            long currenttime = System.currentTimeMillis(),
                starttime = currenttime, lastDraw = currenttime;

            progressBar.setMinimum(0);
            progressBar.setMaximum(learnRepeat);
            progressBar.setValue(0);
            progressBar.setString("0/" + learnRepeat);
            errorBar.setMinimum(0);
            errorBar.setMaximum(1000000);
            errorBar.setValue(0);

            // Worker threads are prepared once for the whole run and disposed after the loop.
            neuralNetwork.prepareLearningThreads(threadNum);
            int t;
            for(t = 0; t < learnRepeat && goFlag; t++) {
                // currenttime is updated at the end of each pass, so this check uses the time the
                // previous pass ended.
                if(currenttime - lastDraw > 1000) {
                    lastDraw = currenttime;
                    orgGraph.setImage(null);
                    draw(org);
                    orgGraph.setImage(org);
                    orgGraph.repaint();
                }
                double error = 0;
                // With one thread, weights are updated after every record, feed forward then
                // back-propagate, and each record's error is taken after its update.
                if(threadNum == 1) {
                    for(int i = 0; i < num; i++) {
                        neuralNetwork.setInput(orgInputData[i]);
                        neuralNetwork.setDesiredOutput(orgDesiredData[i]);
                        //計算
                        neuralNetwork.feedForward();
                        //学習
                        neuralNetwork.backPropagate();
                        error += neuralNetwork.calculateError();
                    }
                    error /= num;
                } else {
                    error = neuralNetwork.startLearnWithMultiThread(
                            threadNum, orgInputData, orgDesiredData);
                }
                progressBar.setValue(t+1);
                progressBar.setString("" + (t+1) + "/" + learnRepeat);
                errorBar.setString("" + error);
                // The error bar's maximum is a million, so an error of 1 fills it and 0.0025 shows
                // as 2500.
                errorBar.setValue((int)(error*1000000));
                try {
                    if(logWriter != null)
                        logWriter.write( "" + t + ", " +
                                Double.toString(error) + "\n");
                } catch (IOException e) {
                    e.printStackTrace();
                }
                currenttime = System.currentTimeMillis();
            }
            // t is the number of passes actually completed, which is less than learnRepeat after a
            // stop.
            neuralNetwork.disposeLearningThreads(threadNum);
            double time = (currenttime - starttime)/1000.0;
            System.out.println("repeat " + t + ", time " + time + "sec");
            System.out.println((time/t) + "sec/repeat");
            try {
                if(logWriter != null)
                    logWriter.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
            // Clearing the reference marks learning as over; setStatus then re-enables learn,
            // reset and draw.
            learnThread = null;
            setStatus();
        }
    }

    /**
     * Replaces the network from a file and shows its hidden sizes in the layout field: a layout of
     * 3, 200, 100, 2 shows 200, 100. A network with no hidden layer leaves the field unchanged,
     * and the record counts are not touched.
     */
    public void load(File target) throws IOException {
        try (FileInputStream in = new FileInputStream(target)) {
            neuralNetwork = NeuralNetwork.loadFromStream(in);
        }
        int[] layout = neuralNetwork.getLayerLayout();
        if(layout.length > 2) {
            int[] hiddenLayout = new int[layout.length - 2];
            for(int i = 0; i < hiddenLayout.length; i++) {
                hiddenLayout[i] = layout[i + 1];
            }
            layerLayoutField.setText(intArrayToString(hiddenLayout));
        }
        draw();
    }

    /**
     * Writes the current network through the network library's dump method, the counterpart of
     * load.
     */
    public void save(File target) throws IOException {
        FileOutputStream out = new FileOutputStream(target);
        NeuralNetwork.dumpToStream(out, neuralNetwork);
        out.close();
    }

    /**
     * Splits on commas and trims each part; any part that is not an integer, including an empty
     * one, makes the result null, so an empty field yields null too.
     */
    public int[] stringToIntArray(String text) {
        String[] parts = text.split("[,]");
        // Only text made of commas alone splits to no parts, since trailing empty strings are
        // dropped.
        if(parts.length == 0)
            return null;
        int[] values = new int[parts.length];
        for(int i = 0; i < values.length; i++) {
            try {
                values[i] = Integer.parseInt(parts[i].trim());
            } catch (NumberFormatException e) {
                return null;
            }
        }
        return values;
    }


    /**
     * Joins with comma and space, the format stringToIntArray reads back.
     */
    public String intArrayToString(int[] values) {
        StringBuffer sb = new StringBuffer(100);
        for(int i = 0; i < values.length; i++) {
            sb.append(values[i]);
            if(i < values.length - 1)
                sb.append(", ");
        }
        return sb.toString();
    }

}
