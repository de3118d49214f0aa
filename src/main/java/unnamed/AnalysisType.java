package unnamed;

/**
 * An event a screen handles when it is resumed (FaceBaseActivity_1.getPendingEvent); no screen
 * has one pending yet.
 */
public class AnalysisType {
}
