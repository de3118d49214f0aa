package unnamed;

/**
 * ToastAnimations - Returns the animation used for the SuperToast.
 */
public class ToastAnimations {

    /**
     * Returns the correct animation used in the SupterToast.
     *
     * @param id - The type of animation to style.
     * @return Returns an animation style from android.R.style.*
     */
    public static int getAnimationStyle(int id) {
        switch (id) {
            case 2:
                return android.R.style.Animation_Translucent;

            case 3:
                return android.R.style.Animation_Dialog;

            case 4:
                return android.R.style.Animation_InputMethod;

            default:
                return android.R.style.Animation_Toast;
        }
    }
}
