package br.com.ralronex.tributos.batch.cenprotms.gerarprotesto;

import br.com.ralronex.tributos.domain.protesto.Protesto;

import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import javax.persistence.EntityManagerFactory;

import lombok.extern.slf4j.Slf4j;

import org.springframework.batch.core.configuration.annotation.StepScope;
import org.springframework.batch.item.database.JpaPagingItemReader;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Component;

/**
 * Reader para o job de envio de protestos ao CENPROTMS.
 *
 * <p>Responsável por ler protestos do banco de dados baseado em uma lista de IDs
 * fornecida como parâmetro do job. Utiliza JpaPagingItemReader para paginação eficiente
 * e fetch de relacionamentos necessários para o mapeamento ao CENPROTMS.</p>
 *
 * <p>Características principais:</p>
 * <ul>
 *   <li>Leitura paginada com tamanho de página de 10 registros</li>
 *   <li>Seleção por múltiplos IDs via parâmetro "idsProtesto"</li>
 *   <li>Fetch de relacionamentos: Documento, DocumentoPessoas e Pessoa</li>
 *   <li>Criação de nova instância por StepExecution (@StepScope)</li>
 * </ul>
 *
 * <p>Parâmetros esperados:</p>
 * <ul>
 *   <li>idsProtesto: String com IDs separados por vírgula (ex: "1,2,3,4,5")</li>
 * </ul>
 *
 * @see Protesto
 * @see JpaPagingItemReader
 */
@Component
@StepScope
@Slf4j
public class GerarProtestoCenprotMSBatchReader extends JpaPagingItemReader<Protesto> {

    /**
     * Construtor do reader de protestos para CENPROTMS.
     *
     * <p>Configura o reader com query que busca protestos pelos IDs
     * fornecidos e inclui todos os relacionamentos necessários para o mapeamento.</p>
     *
     * @param jobParameters        Parâmetros do job contendo "idsProtesto"
     * @param entityManagerFactory Factory para criação do EntityManager
     */
    public GerarProtestoCenprotMSBatchReader(@Value("#{jobParameters}") Map<String, Object> jobParameters,
                                             final EntityManagerFactory entityManagerFactory) {
        // The validator guarantees this key exists. A value like "1, 2,3" becomes [1, 2, 3]. An
        // empty middle element such as "1,,2", or any non-numeric element, throws
        // NumberFormatException when the bean is created.
        String idsProtesto = (String) jobParameters.get("idsProtesto");

        // Processo de elaboração lista de Ids
        List<Long> ids = Arrays.stream(idsProtesto.split(","))
                .map(String::trim)
                .map(Long::valueOf)
                .collect(Collectors.toList());

        // Matches the chunk size of 10.
        super.setPageSize(10);
        super.setName("gerarProtestoCenprotMSReader");
        super.setEntityManagerFactory(entityManagerFactory);
        // DISTINCT is needed because the fetch join on documentoPessoas returns one row per linked
        // person. ORDER BY p.id keeps the order stable from page to page.
        super.setQueryString("""
SELECT DISTINCT p FROM Protesto p
LEFT JOIN FETCH p.documento d
LEFT JOIN FETCH d.documentoPessoas dp
LEFT JOIN FETCH dp.pessoa pessoa
WHERE p.id IN (:idsProtesto)
ORDER BY p.id
""");
        // IDs with no matching row are simply not read, and a repeated ID yields one protesto.
        super.setParameterValues(Map.of("idsProtesto", ids));
    }
}
