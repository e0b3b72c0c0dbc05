/*
 * Checks the owner list of a property record. Owner shares must add up to 100, no owner may be an
 * inactive person, and the co-responsible and principal flags must agree with the type of each
 * owner's link (Vinculo). validate runs five checks in a fixed order, each adding global errors
 * without stopping the others, so one owner can cause several messages. Persons and links are read
 * again from their repositories by id for each owner in each check, so one owner's link is loaded
 * three times per call. An id that is not found makes that owner pass the check.
 */
package br.com.ralronex.tributos.validator;

import br.com.ralronex.core.validation.CustomValidator;
import br.com.ralronex.tributos.domain.Pessoa;
import br.com.ralronex.tributos.domain.Proprietario;
import br.com.ralronex.tributos.domain.Vinculo;
import br.com.ralronex.tributos.domain.imobiliario.CadastroImobiliario;
import br.com.ralronex.tributos.repository.PessoaRepository;
import br.com.ralronex.tributos.repository.VinculoRepository;

import java.math.BigDecimal;
import java.util.List;

import org.springframework.stereotype.Component;
import org.springframework.validation.Errors;

@Component
public class ProprietarioValidator implements CustomValidator<CadastroImobiliario> {

    /**
     * The target total for the owner shares, compared as a BigDecimal.
     */
    private static final int CEM_POR_CENTO = 100;
    private final PessoaRepository pessoaRepository;
    private final VinculoRepository vinculoRepository;

    public ProprietarioValidator(final PessoaRepository pessoaRepository, final VinculoRepository vinculoRepository) {
        this.pessoaRepository = pessoaRepository;
        this.vinculoRepository = vinculoRepository;
    }

    @Override
    public boolean supports(Class<?> clazz) {
        return CadastroImobiliario.class.isAssignableFrom(clazz);
    }

    @Override
    public void validate(Object target, Errors errors) {
        CadastroImobiliario cadastroImobiliario = (CadastroImobiliario) target;
        List<Proprietario> proprietarios = cadastroImobiliario.getProprietarios();

        this.validaPercentual(errors, proprietarios);
        this.validaPessoaInativo(errors, proprietarios);
        this.validaCoResponsavelPrincipal(errors, proprietarios);
        this.validaProprietarioPrincipal(errors, proprietarios);
        this.validaTipoVinculoPrincipal(errors, proprietarios);

    }

    private void validaPercentual(Errors errors, List<Proprietario> proprietarios) {
        // Sums the shares from zero in list order. An empty owner list sums to 0 and is rejected,
        // and shares of 50 and 30 give 80, which is also rejected.
        final BigDecimal percentualTotal = proprietarios.stream().map(Proprietario::getPercentual).reduce(BigDecimal.ZERO, BigDecimal::add);

        // BigDecimal.compareTo ignores scale. 60 + 40 gives 100 and passes, and
        // 60.00 + 40.00 gives 100.00 and passes as well.
        if (percentualTotal.compareTo(BigDecimal.valueOf(CEM_POR_CENTO)) != 0)
            errors.reject("Percentual diferente de 100%", "O percentual do(s) proprietário(s) deve estar em 100%.");

    }

    private void validaPessoaInativo(Errors errors, List<Proprietario> proprietarios) {
        // Adds one error per inactive owner, naming the person id, so two inactive owners give two
        // errors.
        proprietarios.stream().filter(proprietario -> this.filtraPessoaInativo(proprietario.getPessoa().getId()))
                .forEach((proprietario) -> errors.reject("Pessoa Inativo", "Contribuinte " + proprietario.getPessoa().getId() +
                        " utilizado como proprietário está inativo."));
    }

    private Boolean filtraPessoaInativo(Long idPessoa) {
        final Pessoa pessoa = this.pessoaRepository.findOne(idPessoa);

        // A person id with no stored record yields false, so that owner is not reported as
        // inactive.
        if (pessoa != null) {
            return pessoa.getInativo();
        }

        return false;
    }

    /**
     * Catches owners marked principal whose link type is not principal; the next check covers the
     * reverse case, and both use the same error code with different messages.
     */
    private void validaProprietarioPrincipal(Errors errors, List<Proprietario> proprietarios) {
        proprietarios.stream().filter(this::filterProprietarioPrincipal)
                .forEach(proprietario ->
                        errors.reject("Tipo Vinculo/Principal", "Proprietário é o principal, tipo vínculo também deve ser, verificar proprietário "
                                + proprietario.getPessoa().getId()));
    }

    private void validaTipoVinculoPrincipal(Errors errors, List<Proprietario> proprietarios) {
        proprietarios.stream().filter(this::filterTipoVinculoPrincipal)
                .forEach(proprietario ->
                        errors.reject("Tipo Vinculo/Principal", "Tipo vínculo é do tipo Principal, proprietário "
                                + proprietario.getPessoa().getId() + " também deve estar marcado como principal"));
    }

    private Boolean filterProprietarioPrincipal(Proprietario proprietario) {
        final Vinculo vinculo = this.vinculoRepository.findOne(proprietario.getVinculo().getId());

        if (vinculo != null) {
            // Example: principal true with a non-principal link type gives true, an error;
            // principal true with a principal link type gives false, a pass.
            return proprietario.getPrincipal() && !vinculo.getTipoVinculo().isPrincipal();
        }

        return false;
    }

    private Boolean filterTipoVinculoPrincipal(Proprietario proprietario) {
        final Vinculo vinculo = this.vinculoRepository.findOne(proprietario.getVinculo().getId());

        if (vinculo != null) {
            // Example: a principal link type on an owner not marked principal gives true, an
            // error; an owner marked false under a non-principal link type passes.
            return vinculo.getTipoVinculo().isPrincipal() && !proprietario.getPrincipal();
        }

        return false;
    }

    /**
     * Adds one error per owner whose CoResponsavelPrincipal flag is set although the link type is
     * not co-responsible.
     */
    private void validaCoResponsavelPrincipal(Errors errors, List<Proprietario> proprietarios) {
        proprietarios.stream().filter(this::filterProprietarioNotCoResponsavel)
                .forEach(proprietario -> errors.reject("CoResponsavelPrincipal incorreto", "Valor CoResponsavelPrincipal do proprietário da pessoa " + proprietario.getPessoa().getId() +
                        " deve ser falso."));
    }

    private Boolean filterProprietarioNotCoResponsavel(Proprietario proprietario) {
        final Vinculo vinculo = this.vinculoRepository.findOne(proprietario.getVinculo().getId());

        if (vinculo != null) {
            // A flag of false always passes, and a flag of true passes only when the link type is
            // co-responsible.
            return !vinculo.getTipoVinculo().isCoResponsavel() && proprietario.getCoResponsavelPrincipal();
        }

        return false;
    }

}
