package app.imaging;

public interface Task {
    /**
     * 执行任务
     *
     * @return 任务执行结果
     */
    Object run();
}
