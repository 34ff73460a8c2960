package garrovo;

/**
 * Entry point of the program, the class that FrameManager.restart launches.
 */
public class GarroVoMain {

    public static void main(String[] args) {
        new GarroVo(args).run();
    }
}
