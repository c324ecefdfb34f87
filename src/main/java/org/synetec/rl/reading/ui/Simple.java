package org.synetec.rl.reading.ui;

import java.awt.EventQueue;
import java.awt.Font;
import java.awt.Insets;

import javax.swing.BorderFactory;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JProgressBar;
import javax.swing.JSeparator;
import javax.swing.JTextField;
import javax.swing.SwingConstants;

import org.jdesktop.layout.GroupLayout;
import org.jdesktop.layout.LayoutStyle;

/**
 * Form for setting the environment, action, value-function and agent parameters of a reading
 * simulation, with a run button and a progress bar.
 */
public class Simple extends JFrame {

    /** Creates new form Simple */
    public Simple() {
        // All components are created and laid out here before the frame is shown.
        initComponents();
    }

    /** This method is called from within the constructor to
     * initialize the form.
     */
    @SuppressWarnings("unchecked")
    private void initComponents() {

        // Every component is created first because the layout below refers to all of them.
        jLabel2 = new JLabel();
        jLabel3 = new JLabel();
        jLabel4 = new JLabel();
        jLabel5 = new JLabel();
        jLabel6 = new JLabel();
        jLabel7 = new JLabel();
        jLabel8 = new JLabel();
        jLabel9 = new JLabel();
        jLabel10 = new JLabel();
        jLabel11 = new JLabel();
        jComboBox1 = new JComboBox();
        jComboBox2 = new JComboBox();
        jLabel12 = new JLabel();
        jLabel13 = new JLabel();
        jTextField1 = new JTextField();
        jTextField2 = new JTextField();
        jTextField3 = new JTextField();
        jTextField4 = new JTextField();
        jTextField5 = new JTextField();
        jLabel14 = new JLabel();
        jLabel15 = new JLabel();
        jLabel16 = new JLabel();
        jLabel17 = new JLabel();
        jSeparator1 = new JSeparator();
        jSeparator2 = new JSeparator();
        jLabel19 = new JLabel();
        jTextField6 = new JTextField();
        jTextField7 = new JTextField();
        jLabel20 = new JLabel();
        jLabel21 = new JLabel();
        jSeparator3 = new JSeparator();
        jSeparator4 = new JSeparator();
        jSeparator5 = new JSeparator();
        jTextField8 = new JTextField();
        jButton1 = new JButton();
        jProgressBar1 = new JProgressBar();
        jLabel1 = new JLabel();
        jLabel18 = new JLabel();
        jCheckBox1 = new JCheckBox();

        // Closing this window ends the whole JVM, not only the frame.
        setDefaultCloseOperation(Simple.EXIT_ON_CLOSE);

        // 18 points for the section headings; if the named font is not installed, Java falls back
        // to a default font.
        jLabel2.setFont(new Font("Lucida Grande", Font.PLAIN, 18));
        jLabel2.setText("Adaptive Reading Agent");

        jLabel3.setFont(new Font("Lucida Grande", Font.PLAIN, 18));
        jLabel3.setText("Environment");

        jLabel4.setFont(new Font("Lucida Grande", Font.PLAIN, 18));
        jLabel4.setText("Actions");

        jLabel5.setFont(new Font("Lucida Grande", Font.PLAIN, 18));
        jLabel5.setText("Value Function");

        jLabel6.setText("Type");

        jLabel7.setText("UpdateRate");

        jLabel8.setFont(new Font("Lucida Grande", Font.PLAIN, 18));
        jLabel8.setText("Agent");

        jLabel9.setText("Greed");

        jLabel10.setText("Discount Factor");

        jLabel11.setText("Algorithm");

        // The selected index refers to this array, so index 1 is TrajectorySampling; reordering
        // the names changes the default.
        jComboBox1.setModel(new DefaultComboBoxModel(new String[] { "ValueIteration", "TrajectorySampling"}));
        jComboBox1.setSelectedIndex(1);

        // Index 1 selects Perceptron as the default value-function type.
        jComboBox2.setModel(new DefaultComboBoxModel(new String[] { "LookupTable", "Perceptron", "ResidPerceptron", "ResidBairdPerceptron"}));
        jComboBox2.setSelectedIndex(1);

        jLabel12.setText("LearningRate");

        jLabel13.setText("ResidualGradient");

        jTextField1.setText("jTextField1");

        // Default discount factor, on the Discount Factor row of the layout.
        jTextField2.setText("1.0");

        // Default greed, on the Greed row of the layout.
        jTextField3.setText("0.95");

        jTextField4.setText("jTextField4");

        jTextField5.setText("jTextField5");

        jLabel14.setText("Max Rightward Saccade Distance");

        jLabel15.setText("Max Leftward Saccades");

        jLabel16.setText("Saccadic Error");

        jLabel17.setText("Attention Allocation");

        jLabel19.setText("Iterations");

        jTextField6.setText("100");

        // Four space-separated words, of lengths 1, 5, 3 and 5.
        jTextField7.setText("x xxxxx xxx xxxxx");

        jLabel20.setText("Visual Text");

        jLabel21.setText("OVL ID Times");

        // Vertical divider between the agent settings and the action and value-function column;
        // the layouts give it 11 by 339 pixels.
        jSeparator3.setOrientation(SwingConstants.VERTICAL);

        // Four space-separated values, as many as the words in the visual text above.
        jTextField8.setText("20 30 25 30");

        jButton1.setText("Run Simulation");

        jLabel1.setText("Progress");

        // A plain label, not an input, sits on the Attention Allocation row.
        jLabel18.setText("Serial");

        jCheckBox1.setText("Enabled");
        // The empty border and zero margin drop the check box's default padding so it lines up
        // with the labels in its column.
        jCheckBox1.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 0));
        jCheckBox1.setMargin(new Insets(0, 0, 0, 0));

        // This is the jdesktop swing-layout GroupLayout, not javax.swing.GroupLayout; it is built
        // on the content pane it then manages.
        GroupLayout layout = new GroupLayout(getContentPane());
        getContentPane().setLayout(layout);
        // GroupLayout needs every component placed in both the horizontal and the vertical group,
        // or layout fails at run time, so a component added here must also be added below. An
        // add(n, n, n) is a rigid gap of n pixels, PREFERRED_SIZE, DEFAULT_SIZE, PREFERRED_SIZE
        // pins a component at its preferred width, and groups built with a false second argument
        // do not stretch. The title row at the end is right-aligned, with an elastic gap of at
        // least 353 pixels before it and a fixed 557 after.
        layout.setHorizontalGroup(
            layout.createParallelGroup(GroupLayout.LEADING)
            .add(layout.createSequentialGroup()
                .add(54, 54, 54)
                .add(layout.createParallelGroup(GroupLayout.LEADING)
                    .add(layout.createSequentialGroup()
                        .addPreferredGap(LayoutStyle.RELATED)
                        .add(jLabel3))
                    .add(layout.createSequentialGroup()
                        .addPreferredGap(LayoutStyle.RELATED)
                        .add(jLabel8))
                    .add(layout.createSequentialGroup()
                        .add(8, 8, 8)
                        .add(layout.createParallelGroup(GroupLayout.LEADING)
                            .add(layout.createSequentialGroup()
                                .add(256, 256, 256)
                                .add(jSeparator2, GroupLayout.PREFERRED_SIZE, 799, GroupLayout.PREFERRED_SIZE))
                            .add(layout.createSequentialGroup()
                                .add(layout.createParallelGroup(GroupLayout.LEADING)
                                    .add(jSeparator1, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                                    .add(layout.createSequentialGroup()
                                        .addPreferredGap(LayoutStyle.RELATED)
                                        .add(jLabel1)
                                        .addPreferredGap(LayoutStyle.RELATED)
                                        .add(layout.createParallelGroup(GroupLayout.LEADING)
                                            .add(jButton1)
                                            .add(jProgressBar1, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))))
                                .add(127, 127, 127)
                                .add(layout.createParallelGroup(GroupLayout.LEADING)
                                    .add(jSeparator4, GroupLayout.PREFERRED_SIZE, 394, GroupLayout.PREFERRED_SIZE)
                                    .add(jLabel15)
                                    .add(jLabel14)
                                    .add(jLabel4)
                                    .add(jLabel5)
                                    .add(jSeparator5, GroupLayout.PREFERRED_SIZE, 408, GroupLayout.PREFERRED_SIZE)
                                    .add(layout.createSequentialGroup()
                                        .add(layout.createParallelGroup(GroupLayout.LEADING)
                                            .add(layout.createSequentialGroup()
                                                .add(jLabel6)
                                                .add(31, 31, 31)
                                                .add(jComboBox2, GroupLayout.PREFERRED_SIZE, 159, GroupLayout.PREFERRED_SIZE))
                                            .add(layout.createSequentialGroup()
                                                .add(jLabel7)
                                                .addPreferredGap(LayoutStyle.RELATED)
                                                .add(jTextField1, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)))
                                        .addPreferredGap(LayoutStyle.RELATED)
                                        .add(layout.createParallelGroup(GroupLayout.LEADING, false)
                                            .add(layout.createSequentialGroup()
                                                .add(jLabel13)
                                                .addPreferredGap(LayoutStyle.RELATED)
                                                .add(jTextField5, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                                            .add(layout.createSequentialGroup()
                                                .add(jLabel12)
                                                .addPreferredGap(LayoutStyle.RELATED, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                                                .add(jTextField4, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))))))))
                    .add(layout.createSequentialGroup()
                        .addPreferredGap(LayoutStyle.RELATED)
                        .add(layout.createParallelGroup(GroupLayout.LEADING)
                            .add(jLabel20)
                            .add(jLabel10)
                            .add(jLabel11)
                            .add(jLabel9)
                            .add(jLabel19)
                            .add(jLabel21))
                        .add(27, 27, 27)
                        .add(layout.createParallelGroup(GroupLayout.LEADING, false)
                            .add(layout.createSequentialGroup()
                                .addPreferredGap(LayoutStyle.RELATED)
                                .add(layout.createParallelGroup(GroupLayout.LEADING)
                                    .add(jComboBox1, GroupLayout.PREFERRED_SIZE, 173, GroupLayout.PREFERRED_SIZE)
                                    .add(jTextField6, GroupLayout.PREFERRED_SIZE, 131, GroupLayout.PREFERRED_SIZE)
                                    .add(jTextField2, GroupLayout.PREFERRED_SIZE, 50, GroupLayout.PREFERRED_SIZE)
                                    .add(layout.createSequentialGroup()
                                        .add(72, 72, 72)
                                        .add(jTextField3, GroupLayout.PREFERRED_SIZE, 51, GroupLayout.PREFERRED_SIZE)))
                                .addPreferredGap(LayoutStyle.RELATED)
                                .add(jSeparator3, GroupLayout.PREFERRED_SIZE, 11, GroupLayout.PREFERRED_SIZE))
                            .add(jTextField7, GroupLayout.DEFAULT_SIZE, 349, Short.MAX_VALUE)
                            .add(jTextField8)))
                    .add(layout.createSequentialGroup()
                        .addPreferredGap(LayoutStyle.RELATED)
                        .add(layout.createParallelGroup(GroupLayout.LEADING)
                            .add(jLabel17)
                            .add(jLabel16))
                        .addPreferredGap(LayoutStyle.RELATED)
                        .add(layout.createParallelGroup(GroupLayout.LEADING)
                            .add(jCheckBox1)
                            .add(jLabel18))))
                .addContainerGap(0, Short.MAX_VALUE))
            .add(GroupLayout.TRAILING, layout.createSequentialGroup()
                .addContainerGap(353, Short.MAX_VALUE)
                .add(jLabel2)
                .add(557, 557, 557))
        );

        // Each BASELINE group puts one label beside its input, and these rows are the only pairing
        // of labels to fields: Saccadic Error with the check box, Attention Allocation with the
        // Serial label, Visual Text with jTextField7, OVL ID Times with jTextField8, Type with
        // jComboBox2, UpdateRate with jTextField1, LearningRate with jTextField4, ResidualGradient
        // with jTextField5, Iterations with jTextField6, Discount Factor with jTextField2,
        // Algorithm with jComboBox1 and Greed with jTextField3.
        layout.setVerticalGroup(
            layout.createParallelGroup(GroupLayout.LEADING)
            .add(layout.createSequentialGroup()
                .add(jLabel2)
                .add(22, 22, 22)
                .add(jLabel3)
                .addPreferredGap(LayoutStyle.RELATED)
                .add(layout.createParallelGroup(GroupLayout.BASELINE)
                    .add(jLabel16)
                    .add(jCheckBox1))
                .addPreferredGap(LayoutStyle.RELATED)
                .add(layout.createParallelGroup(GroupLayout.BASELINE)
                    .add(jLabel17)
                    .add(jLabel18))
                .addPreferredGap(LayoutStyle.RELATED)
                .add(layout.createParallelGroup(GroupLayout.BASELINE)
                    .add(jLabel20)
                    .add(jTextField7, GroupLayout.PREFERRED_SIZE, 22, GroupLayout.PREFERRED_SIZE))
                .addPreferredGap(LayoutStyle.RELATED)
                .add(layout.createParallelGroup(GroupLayout.BASELINE)
                    .add(jLabel21)
                    .add(jTextField8, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                .addPreferredGap(LayoutStyle.RELATED, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                .add(jSeparator2, GroupLayout.PREFERRED_SIZE, 12, GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(LayoutStyle.RELATED)
                .add(layout.createParallelGroup(GroupLayout.TRAILING)
                    .add(layout.createSequentialGroup()
                        .add(layout.createParallelGroup(GroupLayout.LEADING)
                            .add(jSeparator3, GroupLayout.PREFERRED_SIZE, 339, GroupLayout.PREFERRED_SIZE)
                            .add(layout.createSequentialGroup()
                                .add(jLabel4)
                                .add(22, 22, 22)
                                .add(jLabel14, GroupLayout.PREFERRED_SIZE, 16, GroupLayout.PREFERRED_SIZE)
                                .addPreferredGap(LayoutStyle.RELATED)
                                .add(jLabel15)
                                .add(35, 35, 35)
                                .add(jSeparator4, GroupLayout.PREFERRED_SIZE, 10, GroupLayout.PREFERRED_SIZE)
                                .add(layout.createParallelGroup(GroupLayout.LEADING)
                                    .add(layout.createSequentialGroup()
                                        .add(27, 27, 27)
                                        .add(jLabel5)
                                        .addPreferredGap(LayoutStyle.RELATED)
                                        .add(layout.createParallelGroup(GroupLayout.BASELINE)
                                            .add(jLabel6)
                                            .add(jComboBox2, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                                        .addPreferredGap(LayoutStyle.RELATED)
                                        .add(layout.createParallelGroup(GroupLayout.BASELINE)
                                            .add(jLabel7)
                                            .add(jTextField1, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)))
                                    .add(layout.createSequentialGroup()
                                        .add(55, 55, 55)
                                        .add(layout.createParallelGroup(GroupLayout.BASELINE)
                                            .add(jLabel12)
                                            .add(jTextField4, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                                        .addPreferredGap(LayoutStyle.RELATED)
                                        .add(layout.createParallelGroup(GroupLayout.BASELINE)
                                            .add(jLabel13)
                                            .add(jTextField5, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))))
                                .add(51, 51, 51)
                                .add(jSeparator5, GroupLayout.PREFERRED_SIZE, 10, GroupLayout.PREFERRED_SIZE)))
                        .add(25, 25, 25))
                    .add(layout.createSequentialGroup()
                        .add(jLabel8)
                        .addPreferredGap(LayoutStyle.RELATED)
                        .add(layout.createParallelGroup(GroupLayout.BASELINE)
                            .add(jLabel19)
                            .add(jTextField6, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                        .addPreferredGap(LayoutStyle.RELATED)
                        .add(layout.createParallelGroup(GroupLayout.BASELINE)
                            .add(jLabel10)
                            .add(jTextField2, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                        .addPreferredGap(LayoutStyle.RELATED)
                        .add(layout.createParallelGroup(GroupLayout.BASELINE)
                            .add(jLabel11)
                            .add(jComboBox1, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                        .addPreferredGap(LayoutStyle.RELATED)
                        .add(layout.createParallelGroup(GroupLayout.BASELINE)
                            .add(jLabel9)
                            .add(jTextField3, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                        .addPreferredGap(LayoutStyle.RELATED)
                        .add(jSeparator1, GroupLayout.PREFERRED_SIZE, 10, GroupLayout.PREFERRED_SIZE)
                        .add(73, 73, 73)
                        .add(jButton1)
                        .add(33, 33, 33)
                        .add(layout.createParallelGroup(GroupLayout.LEADING)
                            .add(jProgressBar1, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                            .add(jLabel1))
                        .add(44, 44, 44))))
        );

        // Sizes the frame from the layout's preferred sizes, so it has to come after both groups
        // are set.
        pack();
    }
    
    /**
    * @param args the command line arguments
    */
   public static void main(String args[]) {
       // The frame is built and shown on the event dispatch thread, where Swing components are
       // meant to be created and used.
       EventQueue.invokeLater(new Runnable() {

           public void run() {
               new Simple().setVisible(true);
           }
       });
   }
    // Variables declaration
    private JButton jButton1;
    private JCheckBox jCheckBox1;
    private JComboBox jComboBox1;
    private JComboBox jComboBox2;
    private JLabel jLabel1;
    private JLabel jLabel10;
    private JLabel jLabel11;
    private JLabel jLabel12;
    private JLabel jLabel13;
    private JLabel jLabel14;
    private JLabel jLabel15;
    private JLabel jLabel16;
    private JLabel jLabel17;
    private JLabel jLabel18;
    private JLabel jLabel19;
    private JLabel jLabel2;
    private JLabel jLabel20;
    private JLabel jLabel21;
    private JLabel jLabel3;
    private JLabel jLabel4;
    private JLabel jLabel5;
    private JLabel jLabel6;
    private JLabel jLabel7;
    private JLabel jLabel8;
    private JLabel jLabel9;
    private JProgressBar jProgressBar1;
    private JSeparator jSeparator1;
    private JSeparator jSeparator2;
    private JSeparator jSeparator3;
    private JSeparator jSeparator4;
    private JSeparator jSeparator5;
    private JTextField jTextField1;
    private JTextField jTextField2;
    private JTextField jTextField3;
    private JTextField jTextField4;
    private JTextField jTextField5;
    private JTextField jTextField6;
    private JTextField jTextField7;
    private JTextField jTextField8;
}
