/*
 * Creates and reverses payment settlements (acertos), which settle an existing origin payment
 * through one or more open boletos. Saving checks the boletos, loads the origin payment, opens a
 * manual payment batch from the agreement, generates one new payment per boleto in it, closes the
 * batch and then records an AcertoPagamento that links the origin to each new payment. The acerto
 * is saved once to get its id, then given a description that is also added to the origin payment's
 * debit parcels, and saved again. Reversal marks the acerto as reversed and reverses each new
 * payment it created through EstornoPagamentoService.
 */
package br.com.ralronex.tributos.service;

import br.com.ralronex.core.exception.EloValidationException;
import br.com.ralronex.core.service.support.CrudService;
import br.com.ralronex.tributos.domain.AcertoPagamento;
import br.com.ralronex.tributos.domain.AcertoPagamentoItem;
import br.com.ralronex.tributos.domain.AcertoPagamentoItemId;
import br.com.ralronex.tributos.domain.Bloqueto;
import br.com.ralronex.tributos.domain.Convenio;
import br.com.ralronex.tributos.domain.Pagamento;
import br.com.ralronex.tributos.domain.PagamentoBoleto;
import br.com.ralronex.tributos.domain.PagamentoDebito;
import br.com.ralronex.tributos.domain.PagamentoId;
import br.com.ralronex.tributos.domain.pagamento.PagamentoLote;
import br.com.ralronex.tributos.domain.pagamento.PagamentoLoteId;
import br.com.ralronex.tributos.domain.pagamento.SituacaoPagamentoLote;
import br.com.ralronex.tributos.domain.pagamento.TipoPagamentoLote;
import br.com.ralronex.tributos.dto.pagamento.AcertoPagamentoNovoDTO;
import br.com.ralronex.tributos.dto.pagamento.AcertoPagamentoResponseDTO;
import br.com.ralronex.tributos.dto.pagamento.EstornoPagamentoDTO;
import br.com.ralronex.tributos.dto.pagamento.EstornoPagamentoItemSelecionadoDTO;
import br.com.ralronex.tributos.repository.AcertoPagamentoRepository;
import br.com.ralronex.tributos.util.UsuarioUtils;

import java.time.LocalDate;
import java.time.LocalDateTime;
import java.util.List;
import java.util.Optional;
import java.util.concurrent.atomic.AtomicLong;
import java.util.stream.Collectors;

import org.springframework.stereotype.Service;

@Service
public class AcertoPagamentoService extends CrudService<AcertoPagamento, Long> {
    private AcertoPagamentoRepository acertoPagamentoRepository;
    private ConvenioService convenioService;
    private PagamentoLoteService pagamentoLoteService;
    private BloquetoService boletoService;
    private PagamentoService pagamentoService;
    private PagamentoLoteManualService pagamentoLoteManualService;
    private DebitoParcelaService debitoParcelaService;
    private EstornoPagamentoService estornoPagamentoService;

    public AcertoPagamentoService(AcertoPagamentoRepository acertoPagamentoRepository,
                                  ConvenioService convenioService,
                                  PagamentoLoteService pagamentoLoteService,
                                  BloquetoService boletoService,
                                  PagamentoService pagamentoService,
                                  PagamentoLoteManualService pagamentoLoteManualService,
                                  DebitoParcelaService debitoParcelaService,
                                  EstornoPagamentoService estornoPagamentoService) {
        this.acertoPagamentoRepository = acertoPagamentoRepository;
        this.convenioService = convenioService;
        this.pagamentoLoteService = pagamentoLoteService;
        this.boletoService = boletoService;
        this.pagamentoService = pagamentoService;
        this.pagamentoLoteManualService = pagamentoLoteManualService;
        this.debitoParcelaService = debitoParcelaService;
        this.estornoPagamentoService = estornoPagamentoService;
    }

    /**
     * Steps run in a fixed order: every check (boleto list, each boleto, origin payment) comes
     * before the batch is created, the payments must be generated while the batch is open, and the
     * batch is closed before the acerto records them.
     */
    public AcertoPagamentoResponseDTO salvarAcertoPagamento(AcertoPagamentoNovoDTO novoPagamento) {
        if (novoPagamento.getBoletos().isEmpty()) {
            throw new EloValidationException("Acerto pagamento deve possuir pelo menos um boleto.");
        }

        List<Bloqueto> boletos = validaBoletos(novoPagamento);
        Pagamento pagamentoOrigem = findPagamentoOrigem(novoPagamento);

        PagamentoLote pagamentoLote = createPagamentoLote(novoPagamento);
        // The third argument to the manual-batch service is fixed to FALSE for every settlement.
        List<Pagamento> pagamentosNovos = geraPagamentos(pagamentoLote, boletos);

        // fecha lote
        pagamentoLoteService.fecharLote(pagamentoLote);

        // gera acerto e cria itens
        AcertoPagamento acertoPagamento = createAcertoPagamento(pagamentoOrigem, pagamentosNovos);

        return AcertoPagamentoResponseDTO.of(acertoPagamento);
    }

    /**
     * Each new payment becomes one item with the same origin payment and a sequence numbered from
     * 1 in list order; three new payments give items 1, 2 and 3.
     */
    private AcertoPagamento createAcertoPagamento(Pagamento pagamentoOrigem,
                                                  List<Pagamento> pagamentosNovos) {
        AtomicLong sequencia = new AtomicLong(1);
        AcertoPagamento acertoPagamento = geraAcertoPagamento();

        // cria itens de acerto
        pagamentosNovos.stream().map(pagamentoNovo -> {
            AcertoPagamentoItemId acertoPagamentoItemId = new AcertoPagamentoItemId();
            acertoPagamentoItemId.setAcertoPagamento(acertoPagamento);
            acertoPagamentoItemId.setSequencia(sequencia.getAndIncrement());

            AcertoPagamentoItem acertoPagamentoItem = new AcertoPagamentoItem();
            acertoPagamentoItem.setPagamentoOrigem(pagamentoOrigem);
            acertoPagamentoItem.setPagamentoNovo(pagamentoNovo);
            acertoPagamentoItem.setId(acertoPagamentoItemId);

            return acertoPagamentoItem;
        }).forEach(acertoPagamento.getAcertoPagamentoItemList()::add);

        // salva o acerto antes de montar a descricao
        acertoPagamentoRepository.save(acertoPagamento);

        // The description's first number is acertoPagamento.getId(), which is why the acerto is
        // saved before this call.
        adicionarDescricaoNoAcerto(pagamentoOrigem.getId(), pagamentosNovos, acertoPagamento);

        // adiciona descricao nos debitos do pagamento de origem
        List<PagamentoDebito> pagamentoDebitos = Optional.ofNullable(pagamentoOrigem.getPagamentoBoleto())
            .map(PagamentoBoleto::getPagamentosDebito).get();
        pagamentoDebitos.forEach(pagamentoDebito -> debitoParcelaService.addDescricaoDebitoParcelaPagamento(
            pagamentoDebito.getId().getDebitoParcelaTributo().getDebitoParcela(),
            acertoPagamento.getObservacao()));

        // Second save stores the observacao that was set after the first save.
        return acertoPagamentoRepository.save(acertoPagamento);
    }

    /**
     * Only the boleto of the first new payment is named in the description, even when the
     * settlement created several; an empty list makes get() throw.
     */
    private void adicionarDescricaoNoAcerto(PagamentoId pagamentoId,
                                            List<Pagamento> pagamentosNovos,
                                            AcertoPagamento acertoPagamento) {
        // seta descricao
        Bloqueto bloquetoDestino = pagamentosNovos.stream().findFirst()
            .get()
            .getPagamentoBoleto()
            .getBoleto();

        acertoPagamento.setObservacao(createDescricaoAcertoPagamento(
            pagamentoId,
            acertoPagamento,
            bloquetoDestino));
    }

    /**
     * With acerto id 15, origin payment 120 and boleto 4500 (each number paired with its
     * exercise), the text reads "Pagamento realizado pelo Acerto de Pagamento 15. Baixa do
     * Pagamento 120/..., pelo Boleto 4500/.... " followed by the user. A null id is printed as
     * "null" by String.format.
     */
    public String createDescricaoAcertoPagamento(PagamentoId pagamentoId,
                                                 AcertoPagamento acertoPagamento,
                                                 Bloqueto bloquetoDestino) {
        return String.format(
            "Pagamento realizado pelo Acerto de Pagamento %d. Baixa do Pagamento %d/%d, pelo Boleto %d/%d. %s",
            acertoPagamento.getId(),
            pagamentoId.getPagamento(),
            pagamentoId.getExercicioPagamento(),
            bloquetoDestino.getBloqueto(),
            bloquetoDestino.getExercicioBloqueto(),
            acertoPagamento.getUsuario());
    }

    /**
     * Builds an unsaved acerto stamped with the current time and the current user; no id or items
     * are set.
     */
    public AcertoPagamento geraAcertoPagamento() {
        AcertoPagamento acertoPagamento = new AcertoPagamento();
        acertoPagamento.setDataAcerto(LocalDateTime.now());
        acertoPagamento.setUsuario(UsuarioUtils.getUsuarioAise());
        return acertoPagamento;
    }

    private Pagamento findPagamentoOrigem(AcertoPagamentoNovoDTO novoPagamento) {
        return pagamentoService.findPagamentoById(novoPagamento.getEntidade(),
            novoPagamento.getExercicio(),
            novoPagamento.getPagamentoOrigem());
    }

    public List<Pagamento> geraPagamentos(PagamentoLote pagamentoLote, List<Bloqueto> boletos) {
        return pagamentoLoteManualService.geraPagamentos(pagamentoLote, boletos, Boolean.FALSE);
    }

    /**
     * Checks each boleto in request order and stops at the first problem: a missing id throws
     * "Boleto não encontrado.", and a boleto that is paid or has a paid parcel throws with its
     * number and exercise.
     */
    private List<Bloqueto> validaBoletos(AcertoPagamentoNovoDTO acertoPagamento) {
        return acertoPagamento.getBoletos().stream().map(boletoDTO -> {
            Bloqueto boleto = boletoService.findById(boletoDTO.getId())
                .orElseThrow(() -> new EloValidationException("Boleto não encontrado."));

            if (!boleto.getPago() && !boleto.validaSeBoletoComParcelaPaga()) {
                return boleto;
            }
            throw new EloValidationException(
                String.format("Boleto %d/%d pago ou com parcelas pagas.",
                    boleto.getBloqueto(),
                    boleto.getExercicioBloqueto()));
        }).collect(Collectors.toList());
    }

    /**
     * The agreement (convenio) must exist; its bank account and bank are copied onto the batch.
     * Only entity and exercise are set on the batch id before saving, and the three request
     * date-times are cut down to dates.
     */
    private PagamentoLote createPagamentoLote(AcertoPagamentoNovoDTO acertoPagamento) {
        Convenio convenio = convenioService.findById(acertoPagamento.getConvenio())
            .orElseThrow(() -> new EloValidationException("Convênio não encontrado."));

        PagamentoLoteId id = new PagamentoLoteId();
        id.setEntidade(acertoPagamento.getEntidade());
        id.setExercicio(acertoPagamento.getExercicio());

        PagamentoLote pagamentoLote = new PagamentoLote();
        pagamentoLote.setId(id);
        pagamentoLote.setDataMovimento(acertoPagamento.getDataMovimento().toLocalDate());
        pagamentoLote.setDataCredito(acertoPagamento.getDataCredito().toLocalDate());
        pagamentoLote.setDataLote(acertoPagamento.getDataLote().toLocalDate());
        pagamentoLote.setSituacao(SituacaoPagamentoLote.ABERTO);
        pagamentoLote.setTipo(TipoPagamentoLote.MANUAL);
        pagamentoLote.setConvenio(convenio);
        pagamentoLote.setContaBancaria(convenio.getContaBancaria());
        pagamentoLote.setBanco(convenio.getBanco());

        return pagamentoLoteService.save(pagamentoLote, null);
    }

    /**
     * Rejects an unknown id and an acerto already reversed; a null estornado flag counts as not
     * reversed.
     */
    public AcertoPagamento estornoAcerto(Long id) {
        AcertoPagamento acertoPagamento = acertoPagamentoRepository.findById(id)
            .orElseThrow(() -> new EloValidationException(String.format("Acerto de Pagamento %d não encontrado.", id)));

        if (Boolean.TRUE.equals(acertoPagamento.getEstornado())) {
            throw new EloValidationException("O acerto de pagamento já foi estornado.");
        }

        // The flag is set before the payments are reversed, but it is persisted only by the save
        // at the end.
        acertoPagamento.setEstornado(Boolean.TRUE);

        // Each new payment is reversed in its own call, with a DTO that selects only that payment
        // by exercise and number, today's date and a reason naming the acerto id.
        acertoPagamento.getAcertoPagamentoItemList().forEach(item -> {
            EstornoPagamentoDTO estornoPagamentoDTO = new EstornoPagamentoDTO();
            estornoPagamentoDTO.setTodosSelecionados(Boolean.FALSE);

            EstornoPagamentoItemSelecionadoDTO itemSelecionado = new EstornoPagamentoItemSelecionadoDTO();
            itemSelecionado.setExercicio(item.getPagamentoNovo().getId().getExercicioPagamento());
            itemSelecionado.setPagamento(item.getPagamentoNovo().getId().getPagamento());

            estornoPagamentoDTO.setSelecionados(estornoPagamentoDTO.getSelecionados());
            estornoPagamentoDTO.getSelecionados().add(itemSelecionado);
            estornoPagamentoDTO.setData(LocalDate.now());
            estornoPagamentoDTO.setMotivoEstorno(String.format("Estorno do Acerto de Pagamento %d.", id));
            estornoPagamentoService.estornarPagamento(estornoPagamentoDTO);
        });

        return acertoPagamentoRepository.save(acertoPagamento);
    }
}
