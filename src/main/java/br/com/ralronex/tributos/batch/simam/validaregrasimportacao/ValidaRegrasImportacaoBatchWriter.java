/*
 * Flattens each chunk, whose items are lists of import errors, into one list and saves it with a
 * single saveAll call.
 */
package br.com.ralronex.tributos.batch.simam.validaregrasimportacao;

import br.com.ralronex.tributos.domain.simam.validacoes.ErrosImportacaoSIMAM;
import br.com.ralronex.tributos.repository.simam.ErrosImportacaoSIMAMRepository;

import java.util.Collection;
import java.util.List;
import java.util.stream.Collectors;

import lombok.RequiredArgsConstructor;

import org.springframework.batch.core.configuration.annotation.StepScope;
import org.springframework.batch.item.ItemWriter;
import org.springframework.stereotype.Component;

@RequiredArgsConstructor
@StepScope
@Component
public class ValidaRegrasImportacaoBatchWriter implements ItemWriter<List<ErrosImportacaoSIMAM>> {

    private final ErrosImportacaoSIMAMRepository errosImportacaoSIMAMRepository;

    @Override
    public void write(List<? extends List<ErrosImportacaoSIMAM>> itens) throws Exception {
        // A chunk of two items holding 3 and 0 errors yields a list of 3. Empty inner lists add
        // nothing, and an empty result still reaches saveAll.
        List<ErrosImportacaoSIMAM> filteredItens = itens.stream()
                .flatMap(Collection::stream)
                .collect(Collectors.toList());

        errosImportacaoSIMAMRepository.saveAll(filteredItens);
    }
}
