/*
 * Cancels tax debts. Each request becomes one CancelamentoDebito whose items record the amounts
 * cancelled per tributo. The forms by parcela, by context and "englobado" are turned into
 * tributo-level items and then share the same steps: validation, interest and penalty
 * recalculation with the default or a given payment form, and saving. After saving, the service
 * writes an observation on each debt, cancels eligible registered boletos and, for the by-tributo
 * path, can e-mail the taxpayers. The async entry points run the same flow as a tracked task with
 * start, finish and error notifications.
 */
package br.com.ralronex.tributos.service.cancelamento;

import br.com.ralronex.core.common.dto.MailResultInfo;
import br.com.ralronex.core.mail.MailService;
import br.com.ralronex.core.mail.impl.MailParams;
import br.com.ralronex.core.rsql.RsqlUtils;
import br.com.ralronex.core.service.support.ReadOnlyService;
import br.com.ralronex.lib.painel.dto.NotificationStatus;
import br.com.ralronex.tributos.domain.CadastroGeral;
import br.com.ralronex.tributos.domain.ContatoPessoa;
import br.com.ralronex.tributos.domain.DebitoParcela;
import br.com.ralronex.tributos.domain.DebitoParcelaTributo;
import br.com.ralronex.tributos.domain.DebitoTributo;
import br.com.ralronex.tributos.domain.FormaPagamento;
import br.com.ralronex.tributos.domain.LivroParcelaTributo;
import br.com.ralronex.tributos.domain.MotivoDeducao;
import br.com.ralronex.tributos.domain.OrigemCancelamentoBoleto;
import br.com.ralronex.tributos.domain.TipoCadastro;
import br.com.ralronex.tributos.domain.TipoDeducao;
import br.com.ralronex.tributos.domain.TipoDeducaoEnum;
import br.com.ralronex.tributos.domain.TipoEventoSituacaoParcelaEnum;
import br.com.ralronex.tributos.domain.cancelamento.CancelamentoDebito;
import br.com.ralronex.tributos.domain.cancelamento.CancelamentoDebitoItem;
import br.com.ralronex.tributos.domain.cancelamento.CancelamentoDebitoPk;
import br.com.ralronex.tributos.dto.CancelamentoDebitoParcelaDTO;
import br.com.ralronex.tributos.dto.CancelamentoDebitoTributoDTO;
import br.com.ralronex.tributos.dto.DebitoEmAbertoDTO;
import br.com.ralronex.tributos.dto.DebitoIdDTO;
import br.com.ralronex.tributos.dto.ListasNecessariasCalculaAcrescimoDTO;
import br.com.ralronex.tributos.domain.SituacaoLegal;
import br.com.ralronex.tributos.dto.UserSecurityDTO;
import br.com.ralronex.tributos.dto.acrescimo.AcrescimoDTO;
import br.com.ralronex.tributos.dto.cancelamento.CancelamentoParcelasFormDTO;
import br.com.ralronex.tributos.dto.cancelamento.CancelamentoTributosFormDTO;
import br.com.ralronex.tributos.repository.cancelamento.CancelamentoDebitoRepository;
import br.com.ralronex.tributos.rsql.RsqlSpecification;
import br.com.ralronex.tributos.security.SecurityUtils;
import br.com.ralronex.tributos.service.BloquetoService;
import br.com.ralronex.tributos.service.CadastroGeralService;
import br.com.ralronex.tributos.service.CancelamentoBoletoService;
import br.com.ralronex.tributos.service.ContextService;
import br.com.ralronex.tributos.service.DebitoObservacaoService;
import br.com.ralronex.tributos.service.DebitoParcelaService;
import br.com.ralronex.tributos.service.DebitoParcelaTributoService;
import br.com.ralronex.tributos.service.DebitoTributoService;
import br.com.ralronex.tributos.service.FormaPagamentoService;
import br.com.ralronex.tributos.service.NotificacaoService;
import br.com.ralronex.tributos.service.ParametroGeralService;
import br.com.ralronex.tributos.service.SituacaoParcelaService;
import br.com.ralronex.tributos.service.TarefaAssincronaService;
import br.com.ralronex.tributos.service.ValidaCancelamentoDebitoService;
import br.com.ralronex.tributos.service.acrescimo.calculo.CalculoAcrescimoService;
import br.com.ralronex.tributos.util.AmbienteUtils;

import java.math.BigDecimal;
import java.time.LocalDate;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.UUID;
import java.util.concurrent.Future;
import java.util.stream.Collectors;

import javax.transaction.Transactional;

import lombok.RequiredArgsConstructor;
import lombok.extern.slf4j.Slf4j;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.core.env.ConfigurableEnvironment;
import org.springframework.data.domain.Page;
import org.springframework.data.domain.Pageable;
import org.springframework.data.jpa.domain.Specification;
import org.springframework.scheduling.annotation.Async;
import org.springframework.stereotype.Service;
import org.springframework.transaction.PlatformTransactionManager;
import org.springframework.transaction.TransactionDefinition;
import org.springframework.transaction.support.TransactionTemplate;

@Service
@Slf4j
@RequiredArgsConstructor
public class CancelamentoDebitoService extends ReadOnlyService<CancelamentoDebito, CancelamentoDebitoPk> {

	private static final Logger LOGGER = LoggerFactory.getLogger(CancelamentoDebitoService.class);

	private final CancelamentoDebitoRepository cancelamentoDebitoRepository;
	private final SituacaoParcelaService situacaoParcelaService;
	private final DebitoParcelaTributoService debitoParcelasTributoService;
	private final DebitoTributoService debitoTributoService;
	private final DebitoParcelaService debitoParcelaService;
	private final DebitoObservacaoService debitoObservacaoService;
	private final ValidaCancelamentoDebitoService validaCancelamentoDebitoService;
	private final CadastroGeralService cadastroGeralService;
	private final MailService mailService;
	private final ConfigurableEnvironment configurableEnvironment;
	private final TarefaAssincronaService tarefaAssincronaService;
	private final NotificacaoService notificacaoService;
	private final ContextService contextService;
	private final CalculoAcrescimoService calculoAcrescimoService;
	private final FormaPagamentoService formaPagamentoService;
	private final BloquetoService bloquetoService;
	private final CancelamentoBoletoService cancelamentoBoletoService;
	private final ParametroGeralService parametroGeralService;
	/**
	 * Used only by novaTransacao to run async work in its own transaction.
	 */
	private final PlatformTransactionManager transactionManager;
	
	/**
	 * REQUIRES_NEW suspends any transaction already open, so the wrapped cancellation commits or
	 * rolls back by itself. The async callers rely on this: when the inner work fails and rolls
	 * back, their catch block can still record the error on the task.
	 */
	private TransactionTemplate novaTransacao() {
		final var template = new TransactionTemplate(transactionManager);
		template.setPropagationBehavior(TransactionDefinition.PROPAGATION_REQUIRES_NEW);
		return template;
	}
	
	/**
	 * A null or whitespace-only search falls back to the parent lookup. Otherwise the trimmed text
	 * is parsed as RSQL against this service's entity manager and paged by the repository.
	 */
	@Override
	public Page<CancelamentoDebito> findByRsql(String search, Pageable pageable) {
		String trimmedSearch = StringUtils.trimToNull(search);
		
		if (Objects.isNull(trimmedSearch)) {
			return super.findByRsql(search, pageable);
		}
		
		return cancelamentoDebitoRepository.findAll(distinctRsqlSpecification(trimmedSearch), pageable);		
	}
	
	/**
	 * Package-private so it can be reached from the same package. It only wraps the specification
	 * built by RsqlUtils in RsqlSpecification.
	 */
	Specification<CancelamentoDebito> distinctRsqlSpecification(String search) {		
		return new RsqlSpecification<>(RsqlUtils.createSpecFrom(getEm(), search));
	}
	
	/**
	 * Turns a by-parcela form into a by-tributo form, expanding each parcela into all of its
	 * tributos, and delegates to cancelamentoDebitoPorTributo. The result is that method's
	 * unsaved-id-bearing entity after save.
	 */
	@Transactional
	public CancelamentoDebito cancelamentoDebitoPorParcela(CancelamentoParcelasFormDTO form) {
		
		// The filters are used only when no parcelas were chosen explicitly. In that case every
		// open parcela that matches them is loaded unpaged and appended to the form's list.
		if (form.getParcelas().isEmpty() && form.getFiltros() != null) {
			// Filtra as parcelas conforme os filtros informados.
			debitoParcelasTributoService
					.findByDebitoAndAberto(form.getFiltros(), Pageable.unpaged())
					.getContent()
					.stream()
					.map( dto -> {
						CancelamentoDebitoParcelaDTO parcela = new CancelamentoDebitoParcelaDTO();
						parcela.setEntidade(dto.getEntidade());
						parcela.setExercicio(dto.getExercicio());
						parcela.setTipoCadastro(dto.getTipoCadastro());
						parcela.setCadastroGeral(dto.getCadastroGeral());
						parcela.setDivida(dto.getDivida());
						parcela.setSubDivida(dto.getSubDivida());
						parcela.setParcela(dto.getParcela());
						
						return parcela;
					})
					.forEach(form.getParcelas()::add);
		}
		
		// The tributo form is built before the loop below, which appends one tributo entry per
		// tributo of each parcela to its list.
		final var cancelamentoTributosFormDTO = CancelamentoTributosFormDTO.from(form);
		
		form
			.getParcelas()
			.forEach(parcelaForm -> {
				// A parcela key that matches no DebitoParcela is skipped silently and adds no
				// tributos.
				debitoParcelaService
					.findByDebitoParcela(
						parcelaForm.getEntidade(), parcelaForm.getExercicio(), parcelaForm.getTipoCadastro(), parcelaForm.getCadastroGeral(), 
						parcelaForm.getDivida(), parcelaForm.getSubDivida(), parcelaForm.getParcela()
					)
					.ifPresent(debitoParcela -> debitoParcela.getTributos().forEach(tributo -> cancelamentoTributosFormDTO.getParcelas().add(CancelamentoDebitoTributoDTO.from(tributo))));
		});
		
		return cancelamentoDebitoPorTributo(cancelamentoTributosFormDTO);
	}
	
	
	/**
	 * Variant for internal callers that already hold DebitoParcela entities. Entity, exercício and
	 * date come from the current context rather than from a form.
	 */
	@Transactional
	public void cancelamentoDebitoPorParcela(MotivoDeducao motivoDeducao, String observacao, List<DebitoParcela> parcelas) {
		
		final var entidade = contextService.getEntidadePrincipal();
		final var exercicio = contextService.getExercicioAtual();
		final var localDateAtual = contextService.getDataAtual();
		
		final var form = CancelamentoTributosFormDTO.from(				
				entidade,
				exercicio,
				localDateAtual,
				observacao,
				motivoDeducao
				);
		
		// Mapear que devem ser canceladas
		parcelas.forEach(form::addParcelaTributos);
		
		// The returned cancellation is discarded; callers of this overload get no result.
		cancelamentoDebitoPorTributo(form);		
	}
	
	/**
	 * Runs only on the by-tributo path. It moves the cancelled amount out of the parcela tributo
	 * and into the debt's renúncia total.
	 */
	private void updateValoresDebito(CancelamentoDebitoTributoDTO tributo, DebitoParcelaTributo debitoParcelaTributo) {
		updateDebitoReceita(tributo);
		updateDebitoParcelaTributo(tributo, debitoParcelaTributo);
	}
	
	private void updateDebitoReceita(CancelamentoDebitoTributoDTO tributo) {
		
		// The DebitoTributo is located through the id of the entity the DTO builds, not through a
		// lookup by fields.
		DebitoTributo debitoTributo = debitoTributoService.findOne(tributo.toEntityDebitoTributo().getId());
		// Example: a renúncia of 10 plus a cancelamento of 40 gives 50.
		debitoTributo.setValorRenuncia(debitoTributo.getValorRenuncia().add(tributo.getValorCancelamento()));
		debitoTributoService.save(debitoTributo, null);
		LOGGER.info("Débito tributo com valor renúncia, atualizado. {}", debitoTributo);
	}
	
	private void updateDebitoParcelaTributo(CancelamentoDebitoTributoDTO tributo, DebitoParcelaTributo debitoParcelaTributo) {
		// Example: a value of 100 minus a cancelamento of 40 leaves 60. The subtraction has no
		// floor here, so any limit on the amount has to come from the validation step.
		debitoParcelaTributo.setValor(debitoParcelaTributo.getValor().subtract(tributo.getValorCancelamento()));
		debitoParcelasTributoService.save(debitoParcelaTributo, null);
		LOGGER.info("Débito parcela com situação Cancelado salvo. {}", debitoParcelaTributo);
	}
		
	/**
	 * The task description has the form "entidade/exercicio/dataCancelamento". The optional id
	 * returned by the first notification is passed to the later ones so they refer to the same
	 * notification.
	 */
	@Async
	@Transactional
	public void cancelamentoDebitoPorTributoAsync(CancelamentoTributosFormDTO form,
			UserSecurityDTO userSecurityDTO) {
		
		LOGGER.info("Criação de tarefa para Cancelamento de Debitos por Tributo, com os filtros {}", form);

		var tarefa = tarefaAssincronaService.createTarefaAssincronaCancelamentoDebitoPorReceita(
				String.format("%s/%s/%s", form.getEntidade(),
						form.getExercicio(), form.getDataCancelamento()));
		
		Optional<UUID> notificacaoId = notificacaoService.send("Cancelamento de Débitos", "Iniciando tarefa de Cancelamento de débitos",
				tarefa.getTarefaAssincrona(), Optional.empty(), userSecurityDTO, NotificationStatus.STARTED);
		
		try {
			// If the cancellation throws, its own transaction rolls back, and the task is marked
			// as failed with the exception message. The exception is not rethrown.
			var cancelamento = novaTransacao().execute(status -> cancelamentoDebitoPorTributo(form));
			tarefaAssincronaService.finalizarExecucao(tarefa);

			notificacaoService.send("Finalizado Cancelamento de débitos", String.format("Finalizado Cancelamento de débitos %s",
					cancelamento.getId().getId()),
					tarefa.getTarefaAssincrona(), notificacaoId, userSecurityDTO, NotificationStatus.COMPLETED);
			
		} catch (Exception e) {
			// Uses e.getMessage(), which may be null for some exceptions.
			tarefaAssincronaService.marcarExecucaoComErro(tarefa, e.getMessage());
			
			notificacaoService.send("Erro no Cancelamento de Débitos",
					String.format("Ocorreu um erro no Cancelamento de débitos para a tarefa %s",
							tarefa.getTarefaAssincrona().getId()),
					tarefa.getTarefaAssincrona(), notificacaoId, userSecurityDTO, NotificationStatus.FAILED);
		}		
	}
	
	/**
	 * Same task and notification flow as the by-tributo async method, but it runs
	 * cancelamentoDebitoPorParcela, so the filter expansion happens inside the new transaction.
	 */
	@Async
	@Transactional
	public void cancelamentoDebitoPorParcelaAsync(CancelamentoParcelasFormDTO form,
			UserSecurityDTO userSecurityDTO) {
		
		LOGGER.debug("Criação de tarefa para Cancelamento de Debitos por Parcela, com os filtros {}", form);
		
		var tarefa = tarefaAssincronaService.createTarefaAssincronaCancelamentoDebitoPorParcela(
				String.format("%s/%s/%s", form.getEntidade(),
						form.getExercicio(), form.getDataCancelamento()));
		
		Optional<UUID> notificacaoId = notificacaoService.send("Cancelamento de Débitos por Parcela", "Iniciando tarefa de Cancelamento de débitos por parcela",
				tarefa.getTarefaAssincrona(), Optional.empty(), userSecurityDTO, NotificationStatus.STARTED);
		
		try {
			var cancelamento = novaTransacao().execute(status -> cancelamentoDebitoPorParcela(form));
			tarefaAssincronaService.finalizarExecucao(tarefa);

			notificacaoService.send("Finalizado Cancelamento de débitos por parcela", String.format("Finalizado Cancelamento de débitos %s",
					cancelamento.getId().getId()),
					tarefa.getTarefaAssincrona(), notificacaoId, userSecurityDTO, NotificationStatus.COMPLETED);
			
		} catch (Exception e) {
			tarefaAssincronaService.marcarExecucaoComErro(tarefa, e.getMessage());
			
			notificacaoService.send("Erro no Cancelamento de Débitos",
					String.format("Ocorreu um erro no Cancelamento de débitos para a tarefa %s",
							tarefa.getTarefaAssincrona().getId()),
							tarefa.getTarefaAssincrona(), notificacaoId, userSecurityDTO, NotificationStatus.FAILED);
		}
	}
	
	
	/**
	 * Replaces each item's provisional value with the figures computed by CalculoAcrescimoService
	 * for the given payment form. The reference date is LocalDate.now(), not the context date.
	 */
	private void calcularAcrescimos(Map<CancelamentoDebitoItem, DebitoEmAbertoDTO> itensCalculoAcrescimos, 
			ListasNecessariasCalculaAcrescimoDTO listasNecessariasCalculaAcrescimoDTO, FormaPagamento formaPagamento) {
		
		for (Map.Entry<CancelamentoDebitoItem, DebitoEmAbertoDTO> entry: itensCalculoAcrescimos.entrySet()) {
			final var cancelamentoDebitoItem = entry.getKey();
			final var debitoEmAbertoDTO = entry.getValue();
			
			// The map value is the open-debt view built from the item. Its recalculated value
			// becomes both valor and valorAtualizado of the item.
			var dto = AcrescimoDTO.of(debitoEmAbertoDTO, formaPagamento.getId(), LocalDate.now(), Boolean.FALSE);
			dto = calculoAcrescimoService.calculaAcrescimos(dto, Optional.of(listasNecessariasCalculaAcrescimoDTO));
			
			cancelamentoDebitoItem.setValor(dto.getValor());
			cancelamentoDebitoItem.setValorAtualizado(dto.getValor());
			cancelamentoDebitoItem.setValorJuros(dto.getValorJuros());
			cancelamentoDebitoItem.setValorMulta(dto.getValorMulta());
			cancelamentoDebitoItem.setValorCorrecao(dto.getValorCorrecao());
		}
	}
	
	/**
	 * Core flow, and the order of the steps matters. Validation runs before any debt is changed.
	 * Tributo values and parcela situations are updated next. Interest is recalculated, then the
	 * cancellation is saved, which gives it the id used in the observations. Boletos and e-mail
	 * come last.
	 */
	@Transactional
	public CancelamentoDebito cancelamentoDebitoPorTributo(CancelamentoTributosFormDTO form) {
		
		// The current user is stored on the form before toEntity builds the cancellation from it.
		form.setUsuario(SecurityUtils.getUserAise());
		var cancelamentoDebito = form.toEntity();
		
		validaCancelamentoDebitoService.validaCancelamento(form);
		
		// The lookup lists and the default payment form are loaded once and reused for every item.
		ListasNecessariasCalculaAcrescimoDTO listasNecessariasCalculaAcrescimoDTO = calculoAcrescimoService.createNecessariasCalculaAcrescimo();
		final var formaPagamentoPadrao = formaPagamentoService.findFormaPagamentoPadrao(Optional.empty());
		
		// Keyed by the item itself, so each item is paired with the open-debt view it will be
		// recalculated from.
		final var itensCalculoAcrescimos = new HashMap<CancelamentoDebitoItem, DebitoEmAbertoDTO>();
				
		// A set, so a debt touched by several tributos asks for its boletos to be cancelled only
		// once. A null debt id is not added.
		final var idDebitosCancelados = new HashSet<Long>();
		
		form
			.getParcelas()
			.stream()
			.map(tributo -> {
				// Each DTO id must resolve to an existing parcela tributo; the lookup happens for
				// every entry in the list.
				final var debitoParcelaTributo = debitoParcelasTributoService.findOne(tributo.getId());

				Optional.ofNullable(debitoParcelaTributo.getIdDebito()).ifPresent(idDebitosCancelados::add);

				final var cancelamentoDebitoItem = tributo.toEntity(cancelamentoDebito, debitoParcelaTributo);
					
				//precisa setar como o valor é calculado a partir do item do debitoParcelaTributo, ainda não foi efetuado o desconto neste momento.
				cancelamentoDebitoItem.setValor(tributo.getValorCancelamento());
					
				// Built after the provisional value is set, so the interest calculation starts
				// from the cancelled amount.
				final var dto = DebitoEmAbertoDTO.fromCancelamentoItem(cancelamentoDebitoItem);
				itensCalculoAcrescimos.put(cancelamentoDebitoItem, dto);
								
				// Tributo and parcela values change only on the by-tributo path. The parcela-based
				// forms leave them untouched and only change the situation below.
				if (form.getPorTributo()) {					
					updateValoresDebito(tributo, debitoParcelaTributo);
				}
				
				return cancelamentoDebitoItem;
			})
			.forEach(cancelamentoDebito.getItens()::add);
		
		// Groups the cancelled tributos by parcela. Each parcela is visited once and skipped if it
		// no longer exists.
		final var debitoParcelas = form.getItensCanceladosByParcelas();
		debitoParcelas.forEach((debitoParcelaId, cancelamentosDebitoTributoDTO) -> {
			
			debitoParcelaService.findById(debitoParcelaId)
				.ifPresent(debitoParcela -> {
					// Without per-tributo cancellation, every parcela changes situation. With it,
					// a parcela changes situation only when its total is exactly zero. For
					// example, a parcela with one tributo of 100 that is fully cancelled
					// qualifies, while one left at 60 keeps its situation.
					if (!form.getPorTributo() || debitoParcela.getValorTotal().compareTo(BigDecimal.ZERO) == 0) {
						updateSituacaoDebito(debitoParcela, form.getTipoDeducao());
					}
				});
		});
		
		// Irá calcular os acréscimos, de acordo com a forma de pagamento padrão.
		calcularAcrescimos(itensCalculoAcrescimos, listasNecessariasCalculaAcrescimoDTO, formaPagamentoPadrao);
		
		// Must come before the observations, which read the id assigned to the cancellation.
		cancelamentoDebitoRepository.save(cancelamentoDebito);
		
		addObservacaoCancelamento(cancelamentoDebito, form);
		
		// Runs after the save so boletos are cancelled only once the cancellation is recorded.
		cancelarBoletosRegistradosElegiveis(idDebitosCancelados.stream().collect(Collectors.toList()));
		
		// A null flag counts as "do not send". A blank message skips sending but still returns the
		// saved cancellation.
		if (Boolean.TRUE.equals(form.getEnviarEmail())) {
			if(form.getMensagemEmail().isBlank()) {
				log.info("E-mail(s) de cancelamento de débito não foi enviado(s) pois o conteúdo está vazio! {} {}",form.getTipoDeducao(), form.getDataCancelamento());
				return cancelamentoDebito;
			}
			enviarEmailDeCancelamentoDeDebito(form.getParcelas(), form.getMensagemEmail());
		}

		return cancelamentoDebito;
	}
	
	/**
	 * Fills the caller's map with one lookup per taxpayer, keyed "tipoCadastro-cadastroGeral". For
	 * example, type 1 with cadastro 42 gives "1-42". An empty Optional is also stored, so a
	 * missing cadastro is not queried again for later parcelas.
	 */
	public void povoarMapComCadastrosUnicos(Map<String, Optional<CadastroGeral>> cadastros, List<CancelamentoDebitoTributoDTO> parcelas) {
		parcelas.forEach( parcela -> {
			if (Objects.isNull(cadastros.get(parcela.getTipoCadastro().toString() + "-" + parcela.getCadastroGeral().toString()))) {
				cadastros.put(parcela.getTipoCadastro().toString() + "-" + parcela.getCadastroGeral().toString(), cadastroGeralService.findByTipoCadastroAndCadastroGeral(TipoCadastro.fromValue(parcela.getTipoCadastro()), parcela.getCadastroGeral()));
			}
		});

	}

	/**
	 * The " - TESTE" suffix is added whenever the detected ambiente differs from the one name
	 * compared here.
	 */
	private String getSubjectMessage() {
		String subjectMessage = "Aviso de Cancelamento de Débito";
		
		if (!AmbienteUtils.getAmbiente(configurableEnvironment).equals("oxy")) {
			subjectMessage+= " - TESTE";
		}
		
		return subjectMessage;
	}

	/**
	 * Sends one plain-text, non-multipart e-mail per distinct taxpayer, not per parcela, to the
	 * primary contact of the cadastro.
	 */
	@Async
	public void enviarEmailDeCancelamentoDeDebito(List<CancelamentoDebitoTributoDTO> parcelas, String mensagemEmail) {
		
		Map<String, Optional<CadastroGeral>> cadastros = new HashMap<>();
    	povoarMapComCadastrosUnicos(cadastros, parcelas);
    	// A missing cadastro, a missing primary contact or a blank address only logs an info line
    	// and moves on to the next taxpayer.
    	cadastros.forEach((s, optionalCadastroGeral) -> {
			try {
				if (optionalCadastroGeral.isEmpty()) {
					log.info("Cadastro não encontrado ao tentar realizar envio de email de cancelamento de débito {} ", s);
					return;
				}
				CadastroGeral cadastroGeral = optionalCadastroGeral.get();
				ContatoPessoa contatoPrincipal = cadastroGeral.getPessoa().getContatoPrincipal();
				
				if (Objects.isNull(contatoPrincipal)) {
					log.info("Contato principal não encontrado ao tentar realizar envio de email de cancelamento de débito {} ", s);
					return;
				}
				if (Objects.isNull(contatoPrincipal.getEmail()) || contatoPrincipal.getEmail().isBlank()) {
					log.info("E-mail não encontrado ao tentar realizar envio de email de cancelamento de débito {} ", s);
					return;
				}
				
				final var params = MailParams.builder()
						.to(contatoPrincipal.getEmail())
						.subject(getSubjectMessage())
						.content(mensagemEmail)
						.multipart(false)
						.html(false).build();
				
				// Blocks on the Future until the mail service answers. An unsuccessful result logs
				// nothing.
				Future<MailResultInfo> emailResultInfo = mailService.sendEmail(params);
				if (emailResultInfo.get().isSuccess()) {
					log.info("E-mail enviado com sucesso {} ", s);
				}
			} catch (Exception e) {
				// Any exception, including one from Future.get, is logged for that taxpayer only,
				// so the remaining e-mails are still attempted.
				log.error("Falha ao enviar e-mail {} {} ",s , e.getMessage());
			}
		});

	}
		
	/**
	 * The deduction type's id chooses the TipoDeducaoEnum, whose baixa event is combined with the
	 * parcela's current situation to get the new one. An id with no enum match fails at this
	 * point.
	 */
	private void updateSituacaoDebito(DebitoParcela debitoParcela, TipoDeducao tipoDeducao) {
		TipoEventoSituacaoParcelaEnum eventoBaixa = TipoDeducaoEnum.fromValue(tipoDeducao.getId()).getEventoBaixa();
		
		debitoParcela.setSituacaoDebito(situacaoParcelaService.getNovaSituacaoParcela(eventoBaixa, debitoParcela.getSituacaoDebito()));
		debitoParcelaService.save(debitoParcela, null);
	}
	
	/**
	 * Writes one observation per debt affected by the form. All of its parcela numbers are listed
	 * distinct and ascending, so tributos 3, 1 and 3 give "1,3".
	 */
	private void addObservacaoCancelamento(CancelamentoDebito cancelamentoDebito, CancelamentoTributosFormDTO form) {
		final var debitos = CancelamentoDebitoTributoDTO.getItensCanceladosByDebitos(form.getParcelas());
		
		debitos.forEach((debitoIdDTO, listaCancelamentoDebitoTributoDTO) -> {
			
			final var parcelas = listaCancelamentoDebitoTributoDTO
									.stream()
									.map(CancelamentoDebitoTributoDTO::getParcela)
									.distinct()
									.sorted()
									.map(Object::toString)
									.collect(Collectors.joining(","));
			 
			addObservacaoCancelamento(debitoIdDTO, 
					cancelamentoDebito.getId().getId(), 
					cancelamentoDebito.getId().getExercicio(),
					parcelas,
					cancelamentoDebito.getMotivo(),
					cancelamentoDebito.getProcessoSei());
			
		});
	}
	
	/**
	 * Example: cancellation 15/9, parcelas "1,3", processoSei "X" and motivo "M" give
	 * "Cancelamento de débito número 15/9. Parcela(s) 1,3. Processo SEI: X. M". With both blank
	 * the text ends "Parcela(s) 1,3.".
	 */
	private void addObservacaoCancelamento(DebitoIdDTO debitoIdDTO, Long idCancelamento, Long exercicioCancelamento, String parcelas, String motivo, String processoSei) {
		debitoObservacaoService.save(debitoIdDTO, 
				String.format("Cancelamento de débito número %d/%d. Parcela(s) %s%s%s",
				idCancelamento,
				exercicioCancelamento,
				parcelas,
				StringUtils.isBlank(processoSei) ? "" : ". Processo SEI: " + processoSei,
				StringUtils.isBlank(motivo) ? "." : ". " + motivo
		));
	}
	
	/**
	 * Cancels a whole debt already in dívida ativa, always as parcela 1. The caller supplies the
	 * lookup lists and payment form, so a batch can reuse them. Unlike the by-tributo flow, it
	 * changes no tributo values or parcela situations and sends no e-mail.
	 */
	@Transactional
	public CancelamentoDebito cancelamentoDebitoEnglobado(LivroParcelaTributo livroParcelaTributo, DebitoIdDTO idDebito, MotivoDeducao motivoDeducao,
		LocalDate dataCancelamento, ListasNecessariasCalculaAcrescimoDTO listasNecessariasCalculaAcrescimoDTO, FormaPagamento formaPagamento) {

		// This single DTO, built from the livro tributo, is used only for validation and for the
		// parcela number in the observation. The saved items are built below from every tributo of
		// the debt.
		var cancelamentoTributoDTO = new CancelamentoDebitoTributoDTO();
		cancelamentoTributoDTO.setId(livroParcelaTributo.getId().getDebitoParcelaTributo().getId());
		cancelamentoTributoDTO.setIdDebito(idDebito.getIdDebito());
		cancelamentoTributoDTO.setEntidade(idDebito.getEntidade());
		// The exercício is the year of the cancellation date, widened to long.
		cancelamentoTributoDTO.setExercicio(dataCancelamento.getYear() * 1l);
		cancelamentoTributoDTO.setTipoCadastro(idDebito.getTipoCadastro());
		cancelamentoTributoDTO.setCadastroGeral(idDebito.getCadastroGeral());
		cancelamentoTributoDTO.setDivida(idDebito.getDivida());
		cancelamentoTributoDTO.setSubDivida(idDebito.getSubDivida());
		cancelamentoTributoDTO.setParcela(1L);
		cancelamentoTributoDTO.setTributo(livroParcelaTributo.getId().getDebitoParcelaTributo().getTributo());
		cancelamentoTributoDTO.setValorCancelamento(livroParcelaTributo.getValorOriginal());
		cancelamentoTributoDTO.setSituacaoLegal(SituacaoLegal.DIVIDA_ATIVA);

		var form = new CancelamentoTributosFormDTO();
		form.setEntidade(idDebito.getEntidade());
		form.setExercicio(dataCancelamento.getYear() * 1l);
		form.setUsuario(SecurityUtils.getUserAise());
		form.setDataCancelamento(dataCancelamento);
		form.setMotivoCancelamento(motivoDeducao);
		form.setSituacaoLegal(SituacaoLegal.DIVIDA_ATIVA.getValue().longValue());
		form.setTipoDeducao(motivoDeducao.getTipoDeducao());
		
		form.getParcelas().add(cancelamentoTributoDTO);
		form.setPorTributo(Boolean.TRUE);
		
		CancelamentoDebito cancelamentoDebito = form.toEntity();
		// Validated with the variant for debts in dívida ativa, before any item is created.
		validaCancelamentoDebitoService.validaCancelamentoSemDividaAtiva(form);
	
		final var itensCalculoAcrescimos = new HashMap<CancelamentoDebitoItem, DebitoEmAbertoDTO>();
		
		// Every parcela tributo of the debt becomes an item valued at its original amount and
		// carrying the given motivo. Its interest is then recalculated with the supplied payment
		// form.
		debitoParcelasTributoService
				.findByDebitoKey(idDebito)
				.stream()
				.map(dpt -> {					
					CancelamentoDebitoTributoDTO dto = criarCancelamentoTributoDTO(idDebito, dataCancelamento, dpt);					
					CancelamentoDebitoItem cancelamentoDebitoItem = dto.toEntity(cancelamentoDebito, dpt);
					
					//precisa setar como o valor é calculado a partir do item do debitoParcelaTributo, ainda não foi efetuado o desconto neste momento.
					cancelamentoDebitoItem.setValor(dpt.getValorOriginal()); 
					cancelamentoDebitoItem.setMotivoDesconto(motivoDeducao);
					
					final var debitoEmAberto = DebitoEmAbertoDTO.fromCancelamentoItem(cancelamentoDebitoItem);
					itensCalculoAcrescimos.put(cancelamentoDebitoItem, debitoEmAberto);
					
					return cancelamentoDebitoItem;
				})
				.forEach(cancelamentoDebito.getItens()::add);

		// Irá calcular os acréscimos, de acordo com a forma de pagamento informada.
		calcularAcrescimos(itensCalculoAcrescimos, listasNecessariasCalculaAcrescimoDTO, formaPagamento);
		
		// The method returns the instance given back by the repository. The observation below
		// reads the id from the instance that was passed to save.
		final var cancelamentoDebitoSaved = cancelamentoDebitoRepository.save(cancelamentoDebito);
		
		addObservacaoCancelamento(idDebito, 
				cancelamentoDebito.getId().getId(), 
				cancelamentoDebito.getId().getExercicio(),
				cancelamentoTributoDTO.getParcela().toString(),
				cancelamentoDebito.getMotivo(),
				cancelamentoDebito.getProcessoSei());
		
		// Only this one debt's boletos are considered.
		cancelarBoletosRegistradosElegiveis(List.of(idDebito.getIdDebito()));
		
		return cancelamentoDebitoSaved;
	}

	/**
	 * Does nothing for a null or empty id list. A null answer from the boleto lookup is treated as
	 * no boletos, so cancellation is requested only when at least one eligible id exists.
	 */
	private void cancelarBoletosRegistradosElegiveis(List<Long> idDebitos) {
		if (Objects.isNull(idDebitos) || idDebitos.isEmpty()) {
			return;
		}
		
		final var idBoletos = Optional.ofNullable(bloquetoService.findIdsBoletosRegistradosElegiveisByDebitos(idDebitos))
				.orElse(List.of());
		
		if (idBoletos.isEmpty()) {
			return;
		}
		
		// Cancels the boletos as the current user and records the debt cancellation as their
		// origin.
		cancelamentoBoletoService.cancelarBoletoId(
				idBoletos, 
				SecurityUtils.getUserSecurityDTO(), 
				OrigemCancelamentoBoleto.CANCELAMENTO_DEBITO);
	}

	/**
	 * Builds the same fields as the englobado DTO, but from a single parcela tributo: its own id
	 * and tributo, its original value as the cancelled amount, parcela 1 and dívida ativa.
	 */
	private CancelamentoDebitoTributoDTO criarCancelamentoTributoDTO(DebitoIdDTO idDebito,
			LocalDate dataCancelamento, DebitoParcelaTributo dpt) {
		
		final var dto = new CancelamentoDebitoTributoDTO();
		dto.setId(dpt.getId());
		dto.setIdDebito(idDebito.getIdDebito());
		dto.setEntidade(idDebito.getEntidade());
		dto.setExercicio(dataCancelamento.getYear() * 1l);
		dto.setTipoCadastro(idDebito.getTipoCadastro());
		dto.setCadastroGeral(idDebito.getCadastroGeral());
		dto.setDivida(idDebito.getDivida());
		dto.setSubDivida(idDebito.getSubDivida());
		dto.setParcela(1L);
		dto.setTributo(dpt.getTributo());
		dto.setValorCancelamento(dpt.getValorOriginal());
		dto.setSituacaoLegal(SituacaoLegal.DIVIDA_ATIVA);
		return dto;
	}
}
