/*
 * Serves FormaPagamento lookups: direct finds, the forms for a list of parcelamento ids, the
 * configured default for a year, and the first form of type RESTANTE or PARCELADO. The default is
 * read from the FORMA_PAGAMENTO_PADRAO parameter of the main entity under the tax module. That
 * parameter is stored as text holding an id, which is parsed and then loaded.
 */
package br.com.ralronex.tributos.service;

import br.com.ralronex.core.enumerable.common.ModuloEnum;
import br.com.ralronex.core.service.support.CrudService;
import br.com.ralronex.tributos.domain.Entidade;
import br.com.ralronex.tributos.domain.FormaPagamento;
import br.com.ralronex.tributos.domain.ParametroEntidadeExercicio;
import br.com.ralronex.tributos.domain.ParametroEntidadeExercicioEnum;
import br.com.ralronex.tributos.domain.TipoFormaPagamento;
import br.com.ralronex.tributos.exception.ParametroEntidadeExercicioNotFoundException;
import br.com.ralronex.tributos.repository.EntidadeRepository;
import br.com.ralronex.tributos.repository.FormaPagamentoRepository;

import java.util.List;
import java.util.Objects;
import java.util.Optional;

import org.springframework.stereotype.Service;

@Service
public class FormaPagamentoService extends CrudService<FormaPagamento, Long> {

    private final FormaPagamentoRepository formaPagamentoRepository;
    private final ParametroEntidadeExercicioService parametroEntidadeExercicioService;
    private final ExercicioService exercicioService;
    private final EntidadeRepository entidadeRepository;

    public FormaPagamentoService(FormaPagamentoRepository formaPagamentoRepository, ParametroEntidadeExercicioService parametroEntidadeExercicioService, ExercicioService exercicioService, EntidadeRepository entidadeRepository) {
        this.formaPagamentoRepository = formaPagamentoRepository;
        this.parametroEntidadeExercicioService = parametroEntidadeExercicioService;
        this.exercicioService = exercicioService;
        this.entidadeRepository = entidadeRepository;
    }

    @Override
    public FormaPagamento findOne(Long id) {
        return formaPagamentoRepository.findOne(id);
    }

    public List<FormaPagamento> findFormaPagamentoParcelamento(List<Long> parcelamentos) {
        return formaPagamentoRepository.findFormaPagamentoParametroParcelamento(parcelamentos);
    }

    public List<FormaPagamento> findAll() {
        return formaPagamentoRepository.findAll();
    }

    public FormaPagamento findFormaPagamentoPadrao(Optional<Long> exercicio) {

        // Optional.of requires a non-null main entity; a null from the repository throws
        // NullPointerException here instead of reaching orElse.
        Long entidade = Optional.of(entidadeRepository.findByEntidadeprincipal())
                .map(Entidade::getId)
                .orElse(null);

        // orElse evaluates its argument eagerly, so getExercicio() runs even when a year is given;
        // with no year, the current calendar year is used.
        Long exercicioLong = exercicio.orElse(exercicioService.getExercicio());

        ParametroEntidadeExercicio parametroEntidadeExercicio =
                parametroEntidadeExercicioService.findByKey(entidade, exercicioLong,
                        ModuloEnum.MODULO_TRIBUTARIO.getValue(),
                        ParametroEntidadeExercicioEnum.FORMA_PAGAMENTO_PADRAO.getValue());

        // A missing row or an empty valor both fail with a message naming the parameter and the
        // year; a blank but non-empty value gets past this check and throws NumberFormatException
        // in Long.valueOf.
        if (Objects.isNull(parametroEntidadeExercicio) || parametroEntidadeExercicio.getValor().isEmpty()) {
            throw new ParametroEntidadeExercicioNotFoundException(String.format("Parâmetro %s não encontrado para o exercício %d", ParametroEntidadeExercicioEnum.FORMA_PAGAMENTO_PADRAO.getValue(), exercicioLong));
        }

        // The stored text is parsed as the form's id, e.g. valor "3" loads the FormaPagamento with
        // id 3.
        return formaPagamentoRepository.findOne(Long.valueOf(parametroEntidadeExercicio.getValor()));
    }

    /**
     * The query is ordered by id, so findFirst picks the lowest-id RESTANTE form, or returns empty
     * when there is none.
     */
    public Optional<FormaPagamento> getFormaPagamentoRestante() {
        return formaPagamentoRepository
                .findByTipoFormaPagamentoOrderById(TipoFormaPagamento.RESTANTE)
                .stream()
                .findFirst();
    }

    /**
     * Same rule for PARCELADO: the lowest id wins, and the result is empty when no such form
     * exists.
     */
    public Optional<FormaPagamento> getFormaPagamentoParcelado() {
        return formaPagamentoRepository
                .findByTipoFormaPagamentoOrderById(TipoFormaPagamento.PARCELADO)
                .stream()
                .findFirst();
    }
}
