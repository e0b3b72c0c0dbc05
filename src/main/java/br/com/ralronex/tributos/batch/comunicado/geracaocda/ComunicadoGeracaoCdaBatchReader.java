/*
 * Pages through the items of the lote given by idLoteSimulacao, keeping only lotes whose situation
 * is CERTIDAO_GERADA. It returns one ComunicadoLoteGeracaoCdaDTO per item, with that item's detail
 * amounts summed. The constructor assembles the JPQL from fixed pieces and binds its parameters.
 * JpaPagingItemReader then runs the query page by page as the step reads.
 */
package br.com.ralronex.tributos.batch.comunicado.geracaocda;

import br.com.ralronex.tributos.domain.ComunicadoId;
import br.com.ralronex.tributos.domain.documento.cda.SituacaoLoteCda;
import br.com.ralronex.tributos.dto.BooleanSimNao;
import br.com.ralronex.tributos.dto.ComunicadoLoteGeracaoCdaDTO;

import java.time.LocalDate;
import java.util.Map;

import javax.persistence.EntityManagerFactory;

import org.springframework.batch.core.configuration.annotation.StepScope;
import org.springframework.batch.item.database.JpaPagingItemReader;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Component;

@Component
@StepScope
public class ComunicadoGeracaoCdaBatchReader extends JpaPagingItemReader<ComunicadoLoteGeracaoCdaDTO> {

    private static final String ID_LOTE_SIMULACAO = "idLoteSimulacao";
    /**
     * The argument order of the constructor expression must match a ComunicadoLoteGeracaoCdaDTO
     * constructor. The inner join on itemDetalhes leaves out lote items with no detail rows. Each
     * SUM adds up all the detail rows of one item.
     */
    private static final String SELECT = " select new br.com.ralronex.tributos.dto.ComunicadoLoteGeracaoCdaDTO( " +
            "  tli.id as idLoteItem, " +
            "  lote.situacao as situacaoLote, " +
            "  ps.id as idPessoa, " +
            "  ps.nome as nomepessoa, " +
            "  tcg.tipoCadastro, " +
            "  tcg.cadastroGeral, " +
            "  tcg.id, " +
            "  SUM(tlid.valor) as valor, " +
            "  SUM(tlid.valorJuros) as valorJuros, " +
            "  SUM(tlid.valorMulta) as valorMulta, " +
            "  SUM(tlid.valorCorrecao) as valorCorrecao) " +
            "from LoteCdaItem tli " +
            "  join tli.lote lote " +
            "  join tli.itemDetalhes tlid " +
            "  join tli.cadastroGeral tcg " +
            "  join tcg.pessoa ps " +
            "where lote.id = :idLoteSimulacao" +
            " and lote.situacao = :situacaoLote";
    /**
     * Excludes cadastros already in any other Comunicado whose dataValidade is today or later, using
     * dataReferencia set to the launch date. This run's own Comunicado is left out, so the cadastros
     * the writer adds to it do not drop rows out of the query and shift the next page's offset.
     */
    private static final String ANDVALIDACAODUPLICADO = " and not exists ( select 1 from Comunicado tc join tc.cadastros tcc join tcc.cadastroGeral tcg2 where tcg.id = tcg2.id and tc.dataValidade >= :dataReferencia and tc.id <> :idComunicado)";
    /**
     * Grouping by the lote item and every selected non-aggregate column gives one row per item.
     * Ordering by tli.id keeps the offset-based pages stable from one query to the next.
     */
    private static final String SQLGROUPBY = " group by tli.id, lote.situacao, tcg.tipoCadastro, tcg.cadastroGeral, tcg.id, ps.id, ps.nome order by tli.id";

    /**
     * Step scope defers construction to step start, which is what lets the jobParameters
     * expression resolve.
     */
    public ComunicadoGeracaoCdaBatchReader(@Value("#{jobParameters}") Map<String, Object> jobParameters, EntityManagerFactory entityManagerFactory) {
        Long idLoteSimulacao = (Long) jobParameters.get(ID_LOTE_SIMULACAO);
        setPageSize(500);
        // The name prefixes the keys under which the reader saves its read position in the step's
        // execution context.
        setName(ID_LOTE_SIMULACAO);
        setEntityManagerFactory(entityManagerFactory);

        final BooleanSimNao validacaoComunicadoDuplicado = BooleanSimNao.fromValue((String) jobParameters.get("VALIDACOMUNICADODUPLICADO"));
        StringBuilder sql = new StringBuilder(SELECT);
        Map<String, Object> params;

        // Duplicate filtering is applied only when VALIDACOMUNICADODUPLICADO maps to SIM. The
        // comunicado key is bound as a ComunicadoId to compare against tc.id. LocalDate.now() is
        // taken once here, so every page uses the same cutoff date.
        if (BooleanSimNao.SIM.equals(validacaoComunicadoDuplicado)) {
            sql.append(ANDVALIDACAODUPLICADO);
            params = Map.of(ID_LOTE_SIMULACAO, idLoteSimulacao,
                    "situacaoLote", SituacaoLoteCda.CERTIDAO_GERADA,
                    "dataReferencia", LocalDate.now(),
                    "idComunicado", ComunicadoId.of((Long) jobParameters.get("entidade"),
                            (Long) jobParameters.get("exercicioComunicado"), (Long) jobParameters.get("idComunicado")));
        } else {
            // Map.of rejects null values, so idLoteSimulacao must be present. The job's validator
            // checks this before the step starts.
            params = Map.of(ID_LOTE_SIMULACAO, idLoteSimulacao,
                    "situacaoLote", SituacaoLoteCda.CERTIDAO_GERADA);
        }
        sql.append(SQLGROUPBY);
        setQueryString(sql.toString());
        setParameterValues(params);
    }
}
