package br.com.ralronex.tributos.batch;

import java.util.List;

import lombok.extern.slf4j.Slf4j;

import org.springframework.batch.core.ExitStatus;
import org.springframework.batch.core.ItemProcessListener;
import org.springframework.batch.core.ItemReadListener;
import org.springframework.batch.core.ItemWriteListener;
import org.springframework.batch.core.StepExecution;
import org.springframework.batch.core.StepExecutionListener;

/**
 * Step listener shared by the batch jobs: logs every read, process and write failure (with the
 * item, when there is one) and the failures a step ends with. It changes nothing in the step's
 * outcome. The steps use it raw and cast it to each listener interface they register it under.
 *
 * @param <I> item read
 * @param <O> item written
 */
@Slf4j
public class DefaultItemFailureListener<I, O>
        implements ItemReadListener<I>, ItemProcessListener<I, O>, ItemWriteListener<O>, StepExecutionListener {

    @Override
    public void beforeRead() {
        // nothing to log before a read
    }

    @Override
    public void afterRead(I item) {
        // nothing to log after a successful read
    }

    @Override
    public void onReadError(Exception ex) {
        log.error("Erro na leitura do item: {}", ex.getMessage(), ex);
    }

    @Override
    public void beforeProcess(I item) {
        // nothing to log before processing
    }

    @Override
    public void afterProcess(I item, O result) {
        // nothing to log after a successful process
    }

    @Override
    public void onProcessError(I item, Exception e) {
        log.error("Erro no processamento do item {}: {}", descrever(item), e.getMessage(), e);
    }

    @Override
    public void beforeWrite(List<? extends O> items) {
        // nothing to log before a write
    }

    @Override
    public void afterWrite(List<? extends O> items) {
        // nothing to log after a successful write
    }

    @Override
    public void onWriteError(Exception exception, List<? extends O> items) {
        log.error("Erro na escrita de {} item(ns): {}", items == null ? 0 : items.size(), exception.getMessage(),
                exception);
    }

    @Override
    public void beforeStep(StepExecution stepExecution) {
        // nothing to log when the step starts
    }

    /**
     * Logs the failures the step collected; the exit status is left as it is (null keeps it).
     */
    @Override
    public ExitStatus afterStep(StepExecution stepExecution) {
        stepExecution.getFailureExceptions().forEach(failure ->
                log.error("Falha no step {}: {}", stepExecution.getStepName(), failure.getMessage(), failure));
        return null;
    }

    /**
     * The item's text for the log; an item whose toString fails (e.g. a detached entity with lazy
     * relations) is named by its class instead.
     */
    private static String descrever(Object item) {
        if (item == null) {
            return "null";
        }
        try {
            return String.valueOf(item);
        } catch (RuntimeException e) {
            return item.getClass().getName();
        }
    }
}
