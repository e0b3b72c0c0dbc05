/*
 * Links a bank account (bank code plus branch code) and a date to one payment lot. The link is
 * stored as a WebIssLote row and resolved to the PagamentoLote held by PagamentoLoteService.
 * gravarLotePagamentoCriadoIfNotExists is the get-or-create entry point: it reuses the linked lot,
 * reopening it when closed, or creates a lot through LotePagamentoWebIssService and records the
 * link. fecharTodosOsLotesByData closes every lot linked on a date, and isLoteWebIss tells whether
 * a lot has any link.
 */
package br.com.ralronex.tributos.service.webiss;

import br.com.ralronex.tributos.domain.pagamento.PagamentoLote;
import br.com.ralronex.tributos.domain.pagamento.PagamentoLoteId;
import br.com.ralronex.tributos.domain.pagamento.SituacaoPagamentoLote;
import br.com.ralronex.tributos.domain.webiss.WebIssContaBancaria;
import br.com.ralronex.tributos.domain.webiss.WebIssLote;
import br.com.ralronex.tributos.enums.webiss.ExceptionWebIssEnum;
import br.com.ralronex.tributos.repository.webiss.WebIssLoteRepository;
import br.com.ralronex.tributos.service.PagamentoLoteService;
import br.com.ralronex.tributos.service.exception.WebIssException;

import java.time.LocalDate;
import java.util.List;
import java.util.Objects;
import java.util.Optional;

import lombok.RequiredArgsConstructor;
import lombok.extern.slf4j.Slf4j;

import org.springframework.stereotype.Service;

@Slf4j
@Service
@RequiredArgsConstructor
public class LoteWebIssService {

    private final PagamentoLoteService pagamentoLoteService;
    private final LotePagamentoWebIssService lotePagamentoWebIssService;
    private final WebIssLoteRepository webIssLoteRepository;

    /**
     * True when a link exists for the account's bank and branch on exactly that date; the convênio
     * is not part of the key.
     */
    public boolean possuiLote(WebIssContaBancaria conta, LocalDate data) {
        WebIssLote webIssLote = getLoteByBancoAndAgenciaAndData(conta.getCodigoBanco(), conta.getCodigoAgencia(), data);
        return Objects.nonNull(webIssLote);
    }

    /**
     * Returns null when no link exists. A lot in situation FECHADO is reopened by its key before
     * being returned, so callers can keep adding payments to it.
     */
    public PagamentoLote getLote(WebIssContaBancaria conta, LocalDate data) {
        WebIssLote webIssLote = getLoteByBancoAndAgenciaAndData(conta.getCodigoBanco(), conta.getCodigoAgencia(), data);
        if(!Objects.isNull(webIssLote)) {
            PagamentoLote pagamentoLote = pagamentoLoteService.findByPagamentoLote(webIssLote.getEntidade(), webIssLote.getExercicioLote(), webIssLote.getLote());
            if(pagamentoLote.getSituacao().equals(SituacaoPagamentoLote.FECHADO)) {
                pagamentoLoteService.reabrirLote(pagamentoLote.getId().getEntidade(), pagamentoLote.getId().getExercicio(), pagamentoLote.getId().getLote());
            }
            return pagamentoLote;
        }
        return null;
    }

    /**
     * Copies bank and branch from the account, and entity, exercise, lot number and lot date from
     * the lot. This lets later lookups by account and date find the lot; lot.getId() must be set.
     */
    public void adicionarLote(WebIssContaBancaria conta, PagamentoLote lote){
        WebIssLote webIssLote = new WebIssLote();
        webIssLote.setCodigoBanco(conta.getCodigoBanco());
        webIssLote.setCodigoAgencia(conta.getCodigoAgencia());
        webIssLote.setEntidade(lote.getId().getEntidade());
        webIssLote.setExercicioLote(lote.getId().getExercicio());
        webIssLote.setLote(lote.getId().getLote());
        webIssLote.setData(lote.getDataLote());

        webIssLoteRepository.save(webIssLote);

        log.debug("Lote Criado {}", webIssLote);
    }

    /**
     * Gives null rather than an empty Optional when nothing matches.
     */
    public WebIssLote getLoteByBancoAndAgenciaAndData(String codigoBanco, String codigoAgencia, LocalDate data){
        Optional<WebIssLote> webIssLote = webIssLoteRepository.findByCodigoBancoAndCodigoAgenciaAndData(codigoBanco, codigoAgencia, data);
        return webIssLote.orElse(null);
    }

    /**
     * Checks by the lot's composite key (entity, exercise, lot), not by account or date.
     */
    public boolean isLoteWebIss(PagamentoLote pagamentoLote){
        PagamentoLoteId id = pagamentoLote.getId();
        return webIssLoteRepository.existsByEntidadeAndExercicioLoteAndLote(id.getEntidade(), id.getExercicio(), id.getLote());
    }

    /**
     * Closes the lot behind each link saved for that date, one at a time. With no links nothing
     * happens. Each lot is fetched first because the link holds only its key.
     */
    public void fecharTodosOsLotesByData(LocalDate data){
        List<WebIssLote> webIssLoteList = webIssLoteRepository.findByData(data);
        for (WebIssLote webIssLote : webIssLoteList) {
            PagamentoLote pagamentoLote = pagamentoLoteService.findByPagamentoLote(webIssLote.getEntidade(), webIssLote.getExercicioLote(), webIssLote.getLote());
            log.debug("Fechando Lote {}", webIssLote);
            pagamentoLoteService.fecharLote(pagamentoLote);
        }
    }

    /**
     * Creates a new lot from the credit date and the account's convênio, then records the link so
     * the next call for the same account and date reuses it.
     */
    public PagamentoLote gravarLotePagamentoCriadoIfNotExists(WebIssContaBancaria contaBancaria, LocalDate dataCredito){
        PagamentoLote pagamentoLote;
        if(possuiLote(contaBancaria, dataCredito)) {
            pagamentoLote = getLote(contaBancaria, dataCredito);
        } else {
            pagamentoLote = lotePagamentoWebIssService.createLotePagamento(dataCredito, contaBancaria.getConvenio());
            adicionarLote(contaBancaria, pagamentoLote);
        }

        // Guards the result of either branch: a null lot becomes LOTE_NAO_ENCONTRADO instead of
        // being returned.
        if(Objects.isNull(pagamentoLote)){
            throw new WebIssException(ExceptionWebIssEnum.LOTE_NAO_ENCONTRADO);
        }
        return pagamentoLote;
    }

}
