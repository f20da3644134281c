package com.valtenex.valtenex.engine.pipeline;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;
import java.util.function.BiConsumer;

/**
 * 通用的"按优先级有序执行阶段"管道: 阶段按序执行, 可选跳过/中途停止。
 *
 * <p>不可变: 构建后阶段列表不可变, process 调用期不修改共享状态。
 *
 * <p>约定: 相同优先级的阶段按 {@link #builder()} 登记顺序执行(排序稳定)。
 *
 * @param <C> 管道上下文类型(携带一次 process 调用的命令数据)
 */
public final class Pipeline<C> {

    /** 阶段执行结果, 控制管道推进。 */
    public enum Result {
        /** 继续执行后续阶段。 */
        CONTINUE,
        /** 跳过紧随其后、阶段标识相同的处理者, 继续执行后续阶段。 */
        SKIP_REST_OF_STAGE,
        /** 立即终止管道, 后续阶段不再执行。 */
        CANCEL
    }

    /** 单个管道阶段: 接收上下文, 返回是否继续推进。 */
    @FunctionalInterface
    public interface Stage<C> {

        /**
         * 在上下文上执行一个阶段。
         *
         * @param context 管道上下文
         * @return 是否继续推进
         */
        Result apply(C context);
    }

    /** 降序优先级: 高优先级阶段排在前面。 */
    private static final Comparator<Entry<?>> PRIORITY_ORDER = (left, right) -> Integer.compare(right.priority, left.priority);

    /**
     * Sorted once in build() by descending priority, and never modified afterwards, so process()
     * can iterate it without copying.
     */
    private final Entry<C>[] entries;
    /**
     * May be null; when null, stage exceptions propagate to the caller of process().
     */
    private final BiConsumer<String, RuntimeException> errorHandler;

    private Pipeline(Entry<C>[] entries, BiConsumer<String, RuntimeException> errorHandler) {
        this.entries = entries;
        this.errorHandler = errorHandler;
    }

    /**
     * 创建管道构建器。
     *
     * @param <C> 管道上下文类型
     * @return 新构建器
     */
    public static <C> Builder<C> builder() {
        return new Builder<>();
    }

    /**
     * 执行管道: 阶段按优先级降序运行。{@link Result#SKIP_REST_OF_STAGE} 仅跳过紧随其后、阶段标识相同的阶段, 之后继续执行;
     * {@link Result#CANCEL} 立即终止。若配置了错误处理, 抛错的阶段会被捕获并交给处理器, 后续阶段仍继续执行。
     */
    public void process(C context) {
        // Holds the stage id being skipped. It is cleared at the first entry with a different id,
        // so skipping only covers adjacent entries.
        String skipStage = null;
        for (Entry<C> entry : this.entries) {
            if (skipStage != null) {
                // Equal ids that are not adjacent after sorting, for example separated by another
                // priority, are not skipped.
                if (entry.stageId.equals(skipStage)) {
                    continue;
                }
                skipStage = null;
            }

            Result result;
            try {
                result = entry.stage.apply(context);
            } catch (RuntimeException exception) {
                // Without a handler, a throwing stage aborts the whole run and later stages are
                // not executed.
                if (this.errorHandler == null) {
                    throw exception;
                }

                this.errorHandler.accept(entry.stageId, exception);
                // A failed stage yields no result, so it can neither cancel nor start a skip. The
                // next stage runs normally.
                continue;
            }
            if (result == Result.CANCEL) {
                return;
            }
            if (result == Result.SKIP_REST_OF_STAGE) {
                // A null result is treated like CONTINUE, since only CANCEL and SKIP_REST_OF_STAGE
                // are checked.
                skipStage = entry.stageId;
            }
        }
    }

    /** @return 管道中阶段总数 */
    public int size() {
        return this.entries.length;
    }

    /** 管道构建器: 按登记顺序收集阶段, {@link #build()} 时按优先级降序排定(相同优先级按登记顺序)。 */
    public static final class Builder<C> {

        private final List<Entry<C>> entries = new ArrayList<>();
        private BiConsumer<String, RuntimeException> errorHandler;

        /**
         * 登记一个命名阶段。
         *
         * @param id 阶段标识, 用于 {@link Result#SKIP_REST_OF_STAGE} 的同阶段判定
         * @param priority 优先级, 越大越先执行
         * @param stage 阶段逻辑
         */
        public Builder<C> stage(String id, int priority, Stage<C> stage) {
            this.entries.add(new Entry<>(id, priority, stage));
            return this;
        }

        /**
         * 配置阶段异常处理器。未配置时, 阶段抛出的异常继续向上传播; 配置后, 单个阶段异常不会中断其余注册阶段。
         *
         * @param errorHandler 接收阶段标识与捕获到的运行时异常
         */
        public Builder<C> onError(BiConsumer<String, RuntimeException> errorHandler) {
            this.errorHandler = errorHandler;
            return this;
        }

        /** @return 构建好的不可变管道(阶段在此按优先级降序排定, 相同优先级保持登记顺序) */
        @SuppressWarnings("unchecked")
        public Pipeline<C> build() {
            // Generic arrays can't be created directly, so a wildcard array is cast. It only ever
            // holds Entry<C>.
            Entry<C>[] array = (Entry<C>[]) new Entry<?>[this.entries.size()];
            this.entries.toArray(array);
            // Arrays.sort 为稳定归并/TimSort: 相同优先级保持登记顺序。
            Arrays.sort(array, PRIORITY_ORDER);
            // The array is built from a snapshot, so later stage() calls on this builder don't
            // affect a pipeline already built.
            return new Pipeline<>(array, this.errorHandler);
        }
    }

    private static final class Entry<C> {

        private final String stageId;
        private final int priority;
        private final Stage<C> stage;

        private Entry(String stageId, int priority, Stage<C> stage) {
            this.stageId = stageId;
            this.priority = priority;
            this.stage = stage;
        }
    }
}
