package br.com.ralronex.tributos.service;

import br.com.ralronex.core.rsql.RsqlUtils;
import br.com.ralronex.core.rsql.sql.SqlWhere;
import br.com.ralronex.core.service.support.CrudService;
import br.com.ralronex.tributos.domain.parcelamento.LoteParcelamentoReajuste;
import br.com.ralronex.tributos.domain.parcelamento.LoteParcelamentoReajusteItem;
import br.com.ralronex.tributos.domain.parcelamento.Parcelamento;
import br.com.ralronex.tributos.dto.LoteParcelamentoReajusteListItem;
import br.com.ralronex.tributos.dto.ParcelamentoListItem;
import br.com.ralronex.tributos.dto.filtros.FiltroMultiValueParcelamento;
import br.com.ralronex.tributos.dto.parcelamento.AtualizacaoMonetariaDTO;
import br.com.ralronex.tributos.dto.parcelamento.SituacaoReajusteParcelamentoLoteItem;
import br.com.ralronex.tributos.util.paginatedquery.PaginatedQuery;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.apache.commons.lang3.StringUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.data.domain.Page;
import org.springframework.data.domain.PageRequest;
import org.springframework.data.domain.Pageable;
import org.springframework.stereotype.Service;

/**
 * Lots of installment-agreement (parcelamento) readjustment: CRUD of the lots and the paged list
 * of a lot's items with their contract and applicant.
 */
@Service
public class LoteParcelamentoReajusteService extends CrudService<LoteParcelamentoReajuste, Long> {

    /**
     * The items of one lot; the column aliases are LoteParcelamentoReajusteListItem's properties,
     * in the order its mapper reads them.
     */
    private static final String SQL_ITENS = " from (select item.idloteparcreajusteitem as id,"
            + " item.idloteparcreajuste as idLote, item.idparcelamento as idParcelamento,"
            + " item.situacao as situacaoReajusteParcelamentoLote, item.valorpercentaplicado as percentualAplicado,"
            + " item.ano as ano, item.mes as mes, item.mensagem as mensagem,"
            + " parcelamento.numerocontrato as numeroContrato, parcelamento.anocontrato as anoContrato,"
            + " pessoa.nome as nomeRequerente"
            + " from tribloteparcreajusteitem item"
            + " join tribparcelamento parcelamento on parcelamento.idparcelamento = item.idparcelamento"
            + " left join pessoa pessoa on pessoa.pessoa = parcelamento.requerente"
            + " where item.idloteparcreajuste = :idLote) itens";

    private static final List<String> COLUNAS = List.of("id", "idLote", "idParcelamento",
            "situacaoReajusteParcelamentoLote", "percentualAplicado", "ano", "mes", "mensagem", "numeroContrato",
            "anoContrato", "nomeRequerente");

    /**
     * Page size used to collect the parcelamentos of a new lot.
     */
    private static final int TAMANHO_PAGINA_PARCELAMENTOS = 1000;

    @Autowired
    private ParcelamentoService parcelamentoService;

    /**
     * Creates and saves a lot for the request: one CREATED item per parcelamento in the request's
     * situation (ABERTO by default) that matches its filters, or, when envioEmLote is not true, per
     * listed idparcelamento in that situation. Items carry the request's year and month; the lot
     * carries the user, observation, correction form and, with habilitaIndiceFixo, the fixed
     * percentage that the batch applies instead of the index.
     */
    public LoteParcelamentoReajuste createLoteParcelamentoReajuste(AtualizacaoMonetariaDTO request, String usuario) {
        LoteParcelamentoReajuste lote = LoteParcelamentoReajuste.novoLote();
        lote.setUsuario(usuario);
        lote.setObservacao(request.getObservacao());
        lote.setFormaCorrecaoProcessar(request.getFormaCorrecao());
        if (request.isHabilitaIndiceFixo()) {
            lote.setValorPercentualAjuste(request.getValorPercentualAjuste());
        }
        List<LoteParcelamentoReajusteItem> itens = new ArrayList<>();
        for (Long idParcelamento : findIdsParcelamentos(request)) {
            LoteParcelamentoReajusteItem item = new LoteParcelamentoReajusteItem();
            item.setLoteParcelamentoReajuste(lote);
            item.setParcelamento(getEm().getReference(Parcelamento.class, idParcelamento));
            item.setSituacaoReajusteParcelamentoLote(SituacaoReajusteParcelamentoLoteItem.CREATED);
            item.setAno(request.getAno());
            item.setMes(request.getMes());
            itens.add(item);
        }
        lote.setItens(itens);
        return save(lote, null);
    }

    private List<Long> findIdsParcelamentos(AtualizacaoMonetariaDTO request) {
        FiltroMultiValueParcelamento filtros = request.getFiltros();
        if (!Boolean.TRUE.equals(request.getEnvioEmLote())) {
            if (request.getIdparcelamento().isEmpty()) {
                return List.of();
            }
            // Only the listed ids filter the search, as in AtualizacaoMonetariaDTO.buildFiltrosForNativeSQL.
            filtros = new FiltroMultiValueParcelamento();
            filtros.setFields(Map.of("idparcelamento", request.getIdparcelamento().stream()
                    .map(String::valueOf).collect(Collectors.joining(","))));
        } else if (filtros == null) {
            filtros = new FiltroMultiValueParcelamento();
        }
        List<Long> ids = new ArrayList<>();
        Pageable pagina = PageRequest.of(0, TAMANHO_PAGINA_PARCELAMENTOS);
        Page<ParcelamentoListItem> parcelamentos;
        do {
            parcelamentos = parcelamentoService.findPaginatedParcelamentosBySituacao(request.getSituacaoParcelamento(), filtros, pagina);
            parcelamentos.forEach(parcelamento -> ids.add(parcelamento.getId()));
            pagina = pagina.next();
        } while (parcelamentos.hasNext());
        return ids;
    }

    /**
     * The items of the lot, optionally filtered by an RSQL search over the list item's properties
     * (e.g. "situacaoReajusteParcelamentoLote==ERROR;ano==2024"), paged as asked.
     */
    public Page<LoteParcelamentoReajusteListItem> searchItens(Long idLote, String search, Pageable pageable) {
        Map<String, Object> parametros = new HashMap<>();
        parametros.put("idLote", idLote);
        String sql = SQL_ITENS;
        if (StringUtils.isNotBlank(search)) {
            SqlWhere where = RsqlUtils.transformToSql(search, LoteParcelamentoReajusteListItem.class);
            parametros.putAll(where.getParams());
            sql = sql + " where " + where.getWhere();
        }
        return new PaginatedQuery<LoteParcelamentoReajusteListItem>(getEm())
                .fromMainQuery(sql)
                .retrieveColumns(COLUNAS)
                .retrieveSample(new LoteParcelamentoReajusteListItem())
                .withParams(parametros)
                .paginated(pageable)
                .getResult();
    }
}
