/*
 * Flat-file reader that rethrows parse failures with a message naming the line number and its raw
 * content. Any other exception is wrapped in a RuntimeException.
 */
package br.com.ralronex.tributos.batch;

import org.springframework.batch.item.file.FlatFileItemReader;
import org.springframework.batch.item.file.FlatFileParseException;

public class CustomFlatFileItemReader<T> extends FlatFileItemReader<T> {


    @Override
    public T doRead() throws Exception {
        try {
            return super.doRead();
        } catch (Exception e) {
            if (e instanceof FlatFileParseException ffp) {
                // The original exception stays as the cause, and the input and line number are
                // passed on, so handlers can still read them.
                throw new FlatFileParseException(
                        String.format("Erro ao processar a linha %d com o conteúdo: '%s'",
                                ffp.getLineNumber(), ffp.getInput()),
                        ffp, ffp.getInput(), ffp.getLineNumber()
                );
            }
            throw new RuntimeException(e);
        }
    }

}
