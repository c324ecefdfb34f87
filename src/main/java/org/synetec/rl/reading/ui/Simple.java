/*
 * Builds a fixed Swing settings window for a reading-agent simulation, with environment, actions,
 * value function and agent sections, a run button and a progress bar. The constructor runs
 * initComponents. That method creates every widget and sets its text and default, then places all
 * of them with a GroupLayout from the org.jdesktop.layout library and packs the frame. main
 * creates and shows the window on the event dispatch thread. The widgets are private fields that
 * are assigned only while initComponents runs.
 */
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
 * Extends JFrame, so the form is itself the top-level window: its content pane holds every widget,
 * and closing it ends the program.
 */
public class Simple extends JFrame {

    /** Creates new form Simple */
    public Simple() {
        // Every widget field is null until this call returns, so nothing may touch the fields or
        // show the frame before it.
        initComponents();
    }

    /** This method is called from within the constructor to
     * initialize the form.
     */
    @SuppressWarnings("unchecked")
    private void initComponents() {

        // All widgets are created before any is configured, because the two layout groups below
        // refer to every one of them and each add in those groups needs a real component.
        titleLabel = new JLabel();
        environmentLabel = new JLabel();
        actionsLabel = new JLabel();
        valueFunctionLabel = new JLabel();
        typeLabel = new JLabel();
        updateRateLabel = new JLabel();
        agentLabel = new JLabel();
        greedLabel = new JLabel();
        discountFactorLabel = new JLabel();
        algorithmLabel = new JLabel();
        // Both combo boxes are raw JComboBox values filled from raw DefaultComboBoxModel
        // instances, which is why unchecked warnings are suppressed for this method.
        algorithmComboBox = new JComboBox();
        valueFunctionTypeComboBox = new JComboBox();
        learningRateLabel = new JLabel();
        residualGradientLabel = new JLabel();
        updateRateField = new JTextField();
        discountFactorField = new JTextField();
        greedField = new JTextField();
        learningRateField = new JTextField();
        residualGradientField = new JTextField();
        maxRightwardSaccadeDistanceLabel = new JLabel();
        maxLeftwardSaccadesLabel = new JLabel();
        saccadicErrorLabel = new JLabel();
        attentionAllocationLabel = new JLabel();
        agentSeparator = new JSeparator();
        environmentSeparator = new JSeparator();
        iterationsLabel = new JLabel();
        iterationsField = new JTextField();
        visualTextField = new JTextField();
        visualTextLabel = new JLabel();
        idTimesLabel = new JLabel();
        columnSeparator = new JSeparator();
        actionsSeparator = new JSeparator();
        valueFunctionSeparator = new JSeparator();
        idTimesField = new JTextField();
        runSimulationButton = new JButton();
        progressBar = new JProgressBar();
        progressLabel = new JLabel();
        serialAttentionLabel = new JLabel();
        saccadicErrorCheckBox = new JCheckBox();

        // Closing the window exits the whole JVM, not just this frame; the constant is inherited
        // through JFrame.
        setDefaultCloseOperation(Simple.EXIT_ON_CLOSE);

        // 18 points for the section headings; if the named font is not installed, Java falls back
        // to a default font.
        titleLabel.setFont(new Font("Lucida Grande", Font.PLAIN, 18));
        // The title sits alone on the top row; the horizontal group pushes it right with a
        // stretchable gap and keeps a fixed 557-pixel gap after it.
        titleLabel.setText("Adaptive Reading Agent");

        environmentLabel.setFont(new Font("Lucida Grande", Font.PLAIN, 18));
        environmentLabel.setText("Environment");

        actionsLabel.setFont(new Font("Lucida Grande", Font.PLAIN, 18));
        actionsLabel.setText("Actions");

        valueFunctionLabel.setFont(new Font("Lucida Grande", Font.PLAIN, 18));
        valueFunctionLabel.setText("Value Function");

        typeLabel.setText("Type");

        updateRateLabel.setText("UpdateRate");

        agentLabel.setFont(new Font("Lucida Grande", Font.PLAIN, 18));
        agentLabel.setText("Agent");

        greedLabel.setText("Greed");

        discountFactorLabel.setText("Discount Factor");

        algorithmLabel.setText("Algorithm");

        // The list order fixes the indices: index 1 selects "TrajectorySampling" as the default,
        // and index 0 would select "ValueIteration".
        algorithmComboBox.setModel(new DefaultComboBoxModel(new String[] { "ValueIteration", "TrajectorySampling"}));
        algorithmComboBox.setSelectedIndex(1);

        // Index 1 of this zero-based list makes "Perceptron" the default value function type;
        // "LookupTable" is at index 0 and "ResidBairdPerceptron" at index 3.
        valueFunctionTypeComboBox.setModel(new DefaultComboBoxModel(new String[] { "LookupTable", "Perceptron", "ResidPerceptron", "ResidBairdPerceptron"}));
        valueFunctionTypeComboBox.setSelectedIndex(1);

        learningRateLabel.setText("LearningRate");

        residualGradientLabel.setText("ResidualGradient");

        updateRateField.setText("jTextField1");

        // Numeric defaults are stored as plain strings, and nothing in this class parses or
        // range-checks them, so "1.0" here is only the text shown.
        discountFactorField.setText("1.0");

        // Greed starts at "0.95"; the horizontal group gives this field a fixed width of 51 after
        // a fixed 72-pixel gap, so longer text scrolls inside it.
        greedField.setText("0.95");

        learningRateField.setText("jTextField4");

        residualGradientField.setText("jTextField5");

        maxRightwardSaccadeDistanceLabel.setText("Max Rightward Saccade Distance");

        maxLeftwardSaccadesLabel.setText("Max Leftward Saccades");

        saccadicErrorLabel.setText("Saccadic Error");

        attentionAllocationLabel.setText("Attention Allocation");

        iterationsLabel.setText("Iterations");

        // Iterations default to "100"; this field is fixed at 131 pixels wide in the horizontal
        // group.
        iterationsField.setText("100");

        // The sample text uses x for letters and single spaces between words, giving four words
        // with lengths 1, 5, 3 and 5.
        visualTextField.setText("x xxxxx xxx xxxxx");

        visualTextLabel.setText("Visual Text");

        idTimesLabel.setText("OVL ID Times");

        // Turned vertical so it divides the agent column from the actions and value function
        // column; the vertical group fixes its height at 339.
        columnSeparator.setOrientation(SwingConstants.VERTICAL);

        // Four space-separated numbers, the same count as the words in the visual text default;
        // this class does not check that the two counts match.
        idTimesField.setText("20 30 25 30");

        runSimulationButton.setText("Run Simulation");

        progressLabel.setText("Progress");

        // Attention allocation is shown as the fixed label "Serial" rather than as an input, so it
        // cannot be changed from this window.
        serialAttentionLabel.setText("Serial");

        saccadicErrorCheckBox.setText("Enabled");
        // The empty border and the zero insets on the next line strip the check box's default
        // padding, so it lines up with its label on the shared baseline row.
        saccadicErrorCheckBox.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 0));
        saccadicErrorCheckBox.setMargin(new Insets(0, 0, 0, 0));

        // The layout is built for the content pane and then installed on that same pane; both
        // steps must name the same container.
        GroupLayout layout = new GroupLayout(getContentPane());
        // Each component is placed in both the horizontal group below and the vertical group after
        // it, because GroupLayout positions every component on both axes.
        getContentPane().setLayout(layout);
        // Gaps written as add(n, n, n) have equal minimum, preferred and maximum sizes, so they
        // stay fixed, such as the 54-pixel left margin; gaps whose maximum is Short.MAX_VALUE
        // stretch when the window widens. A false second argument to createParallelGroup keeps
        // that group at its preferred size, and addContainerGap(0, Short.MAX_VALUE) lets the right
        // edge take up any extra width.
        layout.setHorizontalGroup(
            layout.createParallelGroup(GroupLayout.LEADING)
            .add(layout.createSequentialGroup()
                .add(54, 54, 54)
                .add(layout.createParallelGroup(GroupLayout.LEADING)
                    .add(layout.createSequentialGroup()
                        .addPreferredGap(LayoutStyle.RELATED)
                        .add(environmentLabel))
                    .add(layout.createSequentialGroup()
                        .addPreferredGap(LayoutStyle.RELATED)
                        .add(agentLabel))
                    .add(layout.createSequentialGroup()
                        .add(8, 8, 8)
                        .add(layout.createParallelGroup(GroupLayout.LEADING)
                            .add(layout.createSequentialGroup()
                                .add(256, 256, 256)
                                .add(environmentSeparator, GroupLayout.PREFERRED_SIZE, 799, GroupLayout.PREFERRED_SIZE))
                            .add(layout.createSequentialGroup()
                                .add(layout.createParallelGroup(GroupLayout.LEADING)
                                    .add(agentSeparator, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                                    .add(layout.createSequentialGroup()
                                        .addPreferredGap(LayoutStyle.RELATED)
                                        .add(progressLabel)
                                        .addPreferredGap(LayoutStyle.RELATED)
                                        .add(layout.createParallelGroup(GroupLayout.LEADING)
                                            .add(runSimulationButton)
                                            .add(progressBar, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))))
                                .add(127, 127, 127)
                                .add(layout.createParallelGroup(GroupLayout.LEADING)
                                    .add(actionsSeparator, GroupLayout.PREFERRED_SIZE, 394, GroupLayout.PREFERRED_SIZE)
                                    .add(maxLeftwardSaccadesLabel)
                                    .add(maxRightwardSaccadeDistanceLabel)
                                    .add(actionsLabel)
                                    .add(valueFunctionLabel)
                                    .add(valueFunctionSeparator, GroupLayout.PREFERRED_SIZE, 408, GroupLayout.PREFERRED_SIZE)
                                    .add(layout.createSequentialGroup()
                                        .add(layout.createParallelGroup(GroupLayout.LEADING)
                                            .add(layout.createSequentialGroup()
                                                .add(typeLabel)
                                                .add(31, 31, 31)
                                                .add(valueFunctionTypeComboBox, GroupLayout.PREFERRED_SIZE, 159, GroupLayout.PREFERRED_SIZE))
                                            .add(layout.createSequentialGroup()
                                                .add(updateRateLabel)
                                                .addPreferredGap(LayoutStyle.RELATED)
                                                .add(updateRateField, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)))
                                        .addPreferredGap(LayoutStyle.RELATED)
                                        .add(layout.createParallelGroup(GroupLayout.LEADING, false)
                                            .add(layout.createSequentialGroup()
                                                .add(residualGradientLabel)
                                                .addPreferredGap(LayoutStyle.RELATED)
                                                .add(residualGradientField, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                                            .add(layout.createSequentialGroup()
                                                .add(learningRateLabel)
                                                .addPreferredGap(LayoutStyle.RELATED, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                                                .add(learningRateField, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))))))))
                    .add(layout.createSequentialGroup()
                        .addPreferredGap(LayoutStyle.RELATED)
                        .add(layout.createParallelGroup(GroupLayout.LEADING)
                            .add(visualTextLabel)
                            .add(discountFactorLabel)
                            .add(algorithmLabel)
                            .add(greedLabel)
                            .add(iterationsLabel)
                            .add(idTimesLabel))
                        .add(27, 27, 27)
                        .add(layout.createParallelGroup(GroupLayout.LEADING, false)
                            .add(layout.createSequentialGroup()
                                .addPreferredGap(LayoutStyle.RELATED)
                                .add(layout.createParallelGroup(GroupLayout.LEADING)
                                    .add(algorithmComboBox, GroupLayout.PREFERRED_SIZE, 173, GroupLayout.PREFERRED_SIZE)
                                    .add(iterationsField, GroupLayout.PREFERRED_SIZE, 131, GroupLayout.PREFERRED_SIZE)
                                    .add(discountFactorField, GroupLayout.PREFERRED_SIZE, 50, GroupLayout.PREFERRED_SIZE)
                                    .add(layout.createSequentialGroup()
                                        .add(72, 72, 72)
                                        .add(greedField, GroupLayout.PREFERRED_SIZE, 51, GroupLayout.PREFERRED_SIZE)))
                                .addPreferredGap(LayoutStyle.RELATED)
                                .add(columnSeparator, GroupLayout.PREFERRED_SIZE, 11, GroupLayout.PREFERRED_SIZE))
                            .add(visualTextField, GroupLayout.DEFAULT_SIZE, 349, Short.MAX_VALUE)
                            .add(idTimesField)))
                    .add(layout.createSequentialGroup()
                        .addPreferredGap(LayoutStyle.RELATED)
                        .add(layout.createParallelGroup(GroupLayout.LEADING)
                            .add(attentionAllocationLabel)
                            .add(saccadicErrorLabel))
                        .addPreferredGap(LayoutStyle.RELATED)
                        .add(layout.createParallelGroup(GroupLayout.LEADING)
                            .add(saccadicErrorCheckBox)
                            .add(serialAttentionLabel))))
                .addContainerGap(0, Short.MAX_VALUE))
            .add(GroupLayout.TRAILING, layout.createSequentialGroup()
                .addContainerGap(353, Short.MAX_VALUE)
                .add(titleLabel)
                .add(557, 557, 557))
        );

        // Each BASELINE group puts one label beside its input, and these rows are the only pairing
        // of labels to fields.
        layout.setVerticalGroup(
            layout.createParallelGroup(GroupLayout.LEADING)
            .add(layout.createSequentialGroup()
                .add(titleLabel)
                .add(22, 22, 22)
                .add(environmentLabel)
                .addPreferredGap(LayoutStyle.RELATED)
                .add(layout.createParallelGroup(GroupLayout.BASELINE)
                    .add(saccadicErrorLabel)
                    .add(saccadicErrorCheckBox))
                .addPreferredGap(LayoutStyle.RELATED)
                .add(layout.createParallelGroup(GroupLayout.BASELINE)
                    .add(attentionAllocationLabel)
                    .add(serialAttentionLabel))
                .addPreferredGap(LayoutStyle.RELATED)
                .add(layout.createParallelGroup(GroupLayout.BASELINE)
                    .add(visualTextLabel)
                    .add(visualTextField, GroupLayout.PREFERRED_SIZE, 22, GroupLayout.PREFERRED_SIZE))
                .addPreferredGap(LayoutStyle.RELATED)
                .add(layout.createParallelGroup(GroupLayout.BASELINE)
                    .add(idTimesLabel)
                    .add(idTimesField, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                .addPreferredGap(LayoutStyle.RELATED, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                .add(environmentSeparator, GroupLayout.PREFERRED_SIZE, 12, GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(LayoutStyle.RELATED)
                .add(layout.createParallelGroup(GroupLayout.TRAILING)
                    .add(layout.createSequentialGroup()
                        .add(layout.createParallelGroup(GroupLayout.LEADING)
                            .add(columnSeparator, GroupLayout.PREFERRED_SIZE, 339, GroupLayout.PREFERRED_SIZE)
                            .add(layout.createSequentialGroup()
                                .add(actionsLabel)
                                .add(22, 22, 22)
                                .add(maxRightwardSaccadeDistanceLabel, GroupLayout.PREFERRED_SIZE, 16, GroupLayout.PREFERRED_SIZE)
                                .addPreferredGap(LayoutStyle.RELATED)
                                .add(maxLeftwardSaccadesLabel)
                                .add(35, 35, 35)
                                .add(actionsSeparator, GroupLayout.PREFERRED_SIZE, 10, GroupLayout.PREFERRED_SIZE)
                                .add(layout.createParallelGroup(GroupLayout.LEADING)
                                    .add(layout.createSequentialGroup()
                                        .add(27, 27, 27)
                                        .add(valueFunctionLabel)
                                        .addPreferredGap(LayoutStyle.RELATED)
                                        .add(layout.createParallelGroup(GroupLayout.BASELINE)
                                            .add(typeLabel)
                                            .add(valueFunctionTypeComboBox, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                                        .addPreferredGap(LayoutStyle.RELATED)
                                        .add(layout.createParallelGroup(GroupLayout.BASELINE)
                                            .add(updateRateLabel)
                                            .add(updateRateField, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)))
                                    .add(layout.createSequentialGroup()
                                        .add(55, 55, 55)
                                        .add(layout.createParallelGroup(GroupLayout.BASELINE)
                                            .add(learningRateLabel)
                                            .add(learningRateField, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                                        .addPreferredGap(LayoutStyle.RELATED)
                                        .add(layout.createParallelGroup(GroupLayout.BASELINE)
                                            .add(residualGradientLabel)
                                            .add(residualGradientField, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))))
                                .add(51, 51, 51)
                                .add(valueFunctionSeparator, GroupLayout.PREFERRED_SIZE, 10, GroupLayout.PREFERRED_SIZE)))
                        .add(25, 25, 25))
                    .add(layout.createSequentialGroup()
                        .add(agentLabel)
                        .addPreferredGap(LayoutStyle.RELATED)
                        .add(layout.createParallelGroup(GroupLayout.BASELINE)
                            .add(iterationsLabel)
                            .add(iterationsField, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                        .addPreferredGap(LayoutStyle.RELATED)
                        .add(layout.createParallelGroup(GroupLayout.BASELINE)
                            .add(discountFactorLabel)
                            .add(discountFactorField, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                        .addPreferredGap(LayoutStyle.RELATED)
                        .add(layout.createParallelGroup(GroupLayout.BASELINE)
                            .add(algorithmLabel)
                            .add(algorithmComboBox, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                        .addPreferredGap(LayoutStyle.RELATED)
                        .add(layout.createParallelGroup(GroupLayout.BASELINE)
                            .add(greedLabel)
                            .add(greedField, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                        .addPreferredGap(LayoutStyle.RELATED)
                        .add(agentSeparator, GroupLayout.PREFERRED_SIZE, 10, GroupLayout.PREFERRED_SIZE)
                        .add(73, 73, 73)
                        .add(runSimulationButton)
                        .add(33, 33, 33)
                        .add(layout.createParallelGroup(GroupLayout.LEADING)
                            .add(progressBar, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                            .add(progressLabel))
                        .add(44, 44, 44))))
        );

        // pack runs after both groups are set, so the frame is sized to the preferred sizes they
        // compute; packing earlier would size an empty pane.
        pack();
    }
    
    /**
    * @param args the command line arguments
    */
   public static void main(String args[]) {
       // invokeLater queues the construction on the event dispatch thread, where Swing widgets
       // should be built and shown; main itself returns right away.
       EventQueue.invokeLater(new Runnable() {

           public void run() {
               // Construction and showing happen in one task, so the frame is fully laid out
               // before it becomes visible; the open window keeps the JVM running until it is
               // closed.
               new Simple().setVisible(true);
           }
       });
   }
    // Variables declaration
    private JButton runSimulationButton;
    /**
     * Starts unchecked because no selection is set; it is the only input in the environment
     * section that is not a text field.
     */
    private JCheckBox saccadicErrorCheckBox;
    /**
     * Holds the two algorithm names, with the second one selected by initComponents.
     */
    private JComboBox algorithmComboBox;
    /**
     * Holds the four value function types in the order that the default index depends on.
     */
    private JComboBox valueFunctionTypeComboBox;
    private JLabel progressLabel;
    private JLabel discountFactorLabel;
    private JLabel algorithmLabel;
    private JLabel learningRateLabel;
    private JLabel residualGradientLabel;
    /**
     * This label and the next have no input beside them; in the vertical group they stand alone
     * rather than in a baseline pair.
     */
    private JLabel maxRightwardSaccadeDistanceLabel;
    private JLabel maxLeftwardSaccadesLabel;
    private JLabel saccadicErrorLabel;
    private JLabel attentionAllocationLabel;
    /**
     * Fixed text in the same baseline row as attentionAllocationLabel, where it stands in the
     * place an input would take.
     */
    private JLabel serialAttentionLabel;
    private JLabel iterationsLabel;
    private JLabel titleLabel;
    private JLabel visualTextLabel;
    private JLabel idTimesLabel;
    private JLabel environmentLabel;
    private JLabel actionsLabel;
    private JLabel valueFunctionLabel;
    private JLabel typeLabel;
    private JLabel updateRateLabel;
    private JLabel agentLabel;
    private JLabel greedLabel;
    /**
     * Keeps the JProgressBar defaults, a range of 0 to 100 with value 0, since initComponents sets
     * neither; it sits under the run button beside progressLabel.
     */
    private JProgressBar progressBar;
    private JSeparator agentSeparator;
    private JSeparator environmentSeparator;
    /**
     * Set vertical, unlike the other four separators, which keep the default horizontal
     * orientation and mark the ends of sections.
     */
    private JSeparator columnSeparator;
    private JSeparator actionsSeparator;
    private JSeparator valueFunctionSeparator;
    /**
     * Its starting text, like that of every text field below, is set once in initComponents.
     */
    private JTextField updateRateField;
    private JTextField discountFactorField;
    private JTextField greedField;
    private JTextField learningRateField;
    private JTextField residualGradientField;
    /**
     * Holds the iteration count as text, so an empty or non-numeric entry is not rejected by this
     * window.
     */
    private JTextField iterationsField;
    private JTextField visualTextField;
    private JTextField idTimesField;
}
