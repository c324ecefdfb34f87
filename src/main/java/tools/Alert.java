package tools;

public class Alert extends javax.swing.JFrame
{

    /**
     * Creates new form Alert
     */
    public Alert()
    {
        initComponents();
        // Overrides the size chosen by pack() in initComponents, so every alert opens at 640 by
        // 480.
        this.setSize(640, 480);
    }

    /**
     * This method is called from within the constructor to initialize the form.
     */
    @SuppressWarnings("unchecked")
    //GEN-BEGIN:initComponents
    private void initComponents()
    {

        messageScrollPane = new javax.swing.JScrollPane();
        message = new javax.swing.JTextArea();

        // A GridLayout with no arguments has a single cell, so the scroll pane fills the window.
        getContentPane().setLayout(new java.awt.GridLayout());

        // Closing an alert disposes only that window and leaves the rest of the program running.
        setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);

        messageScrollPane.setViewportBorder(javax.swing.BorderFactory.createBevelBorder(
            javax.swing.border.BevelBorder.RAISED));
        messageScrollPane.setMinimumSize(new java.awt.Dimension(640, 480));

        message.setColumns(20);
        message.setLineWrap(true);
        message.setRows(5);
        message.setWrapStyleWord(true);
        messageScrollPane.setViewportView(message);

        getContentPane().add(messageScrollPane);

        pack();
    }//GEN-END:initComponents


    /**
     * @param args the command line arguments
     */
    static public void main(String args[])
    {
        java.awt.EventQueue.invokeLater(new Runnable() {

            public void run()
            {
                new Alert().setVisible(true);
            }
        });
    }

    /**
     * Shows the given message in a new window
     * @param text the message
     */
    public static void showMessage(final String text)
    {
        // Swing windows must be built on the event dispatch thread, so this may be called from any
        // thread and returns before the window appears.
        java.awt.EventQueue.invokeLater(new Runnable()
        {
            public void run()
            {
                new Alert()
                        .setText(text)
                        .setVisible(true);
            }
        });

    }

    /**
     * Returns this so the call can be chained before setVisible.
     */
    public Alert setText(final String text)
    {
        message.setText(text);
        return this;
    }

    // Variables declaration//GEN-BEGIN:variables
    private javax.swing.JScrollPane messageScrollPane;
    private javax.swing.JTextArea message;
    // End of variables declaration//GEN-END:variables
}
