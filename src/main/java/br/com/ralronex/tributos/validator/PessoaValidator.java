/*
 * When VALIDA_PROPRIETARIO_IMOBILIARIO is on, loads the property's taxpayer (Pessoa) from the
 * repository and checks that the main address and the identity documents are filled. Each check
 * adds its own global error without stopping the others, so one call can report up to seven
 * errors, in the fixed order listed in validate. Only the id is taken from the record, and every
 * checked value comes from the loaded entity.
 */
package br.com.ralronex.tributos.validator;

import br.com.ralronex.core.enumerable.common.ModuloEnum;
import br.com.ralronex.core.enumerable.common.TipoPessoa;
import br.com.ralronex.core.validation.CustomValidator;
import br.com.ralronex.tributos.domain.ParametroGeralEnum;
import br.com.ralronex.tributos.domain.Pessoa;
import br.com.ralronex.tributos.domain.imobiliario.CadastroImobiliario;
import br.com.ralronex.tributos.repository.PessoaRepository;
import br.com.ralronex.tributos.service.ParametroGeralService;

import com.google.common.base.Strings;

import java.util.Objects;

import org.springframework.stereotype.Component;
import org.springframework.validation.Errors;

@Component
public class PessoaValidator implements CustomValidator<CadastroImobiliario> {

    private final ParametroGeralService parametroGeralService;
    private final PessoaRepository pessoaRepository;

    public PessoaValidator(final ParametroGeralService parametroGeralService, final PessoaRepository pessoaRepository) {
        this.parametroGeralService = parametroGeralService;
        this.pessoaRepository = pessoaRepository;
    }

    @Override
    public boolean supports(Class<?> clazz) {
        return CadastroImobiliario.class.isAssignableFrom(clazz);
    }

    @Override
    public void validate(Object target, Errors errors) {
        if (this.validaProprietarioImobiliario()) {
            CadastroImobiliario cadastroImobiliario = (CadastroImobiliario) target;
            // The Pessoa attached to the record supplies only its id, so taxpayer data edited on
            // the record but not stored is not what gets checked.
            final Pessoa pessoa = this.pessoaRepository.findOne(cadastroImobiliario.getPessoa().getId());

            this.validaTipoEndereco(errors, pessoa);
            this.validaCidade(errors, pessoa);
            this.validaLogradouro(errors, pessoa);
            this.validaBairro(errors, pessoa);
            this.validaNumero(errors, pessoa);
            this.validaCnpjCpf(errors, pessoa);
            this.validaRG(errors, pessoa);
        }

    }

    private void validaRG(Errors errors, Pessoa pessoa) {
        // RG is required only for TipoPessoa.FISICA, so other person types pass with a blank RG.
        // Strings.isNullOrEmpty treats null and "" alike, while a value of spaces passes.
        if (pessoa.getTipoPessoa() == TipoPessoa.FISICA && Strings.isNullOrEmpty(pessoa.getRg()))
            errors.reject("RG inválido", "O RG do Contribuinte deve ser informado");

    }

    private void validaCnpjCpf(Errors errors, Pessoa pessoa) {
        // Required for every person type; only presence is checked here, not the digits or format.
        if (Strings.isNullOrEmpty(pessoa.getCnpjCpf()))
            errors.reject("CNPJ_CPF inválido", "O CNPJ_CPF do Contribuinte deve ser informado");

    }

    private void validaNumero(Errors errors, Pessoa pessoa) {
        if (Strings.isNullOrEmpty(pessoa.getEnderecoPrincipal().getNumero()))
            errors.reject("Número do Endereco inválido", "O Número do Endereço do Contribuinte deve ser informado");

    }

    private void validaBairro(Errors errors, Pessoa pessoa) {
        // A missing bairro, or one whose code is 0 or negative, counts as not informed; the ||
        // short-circuit skips the code read when the bairro is null.
        if (Objects.isNull(pessoa.getEnderecoPrincipal().getBairro()) ||
                pessoa.getEnderecoPrincipal().getBairro().getBairro() <= 0)
            errors.reject("Bairro inválido", "O Bairro do Endereço do Contribuinte deve ser informado");

    }

    private void validaLogradouro(Errors errors, Pessoa pessoa) {
        // Same rule as the bairro: null or a code of 0 or less is rejected.
        if (Objects.isNull(pessoa.getEnderecoPrincipal().getLogradouro()) ||
                pessoa.getEnderecoPrincipal().getLogradouro().getLogradouro() <= 0)
            errors.reject("Logradouro inválido", "O Logradouro do Endereço do Contribuinte deve ser informado");

    }

    private void validaCidade(Errors errors, Pessoa pessoa) {
        // For the city, the id is checked, with 0 or less treated as not informed.
        if (Objects.isNull(pessoa.getEnderecoPrincipal().getCidade()) ||
                pessoa.getEnderecoPrincipal().getCidade().getId() <= 0)
            errors.reject("Cidade inválida", "A Cidade do Endereço do Contribuinte deve ser informado");

    }

    private void validaTipoEndereco(Errors errors, Pessoa pessoa) {
        // For the address type, the enum-like getValue is checked, with 0 or less treated as not
        // informed.
        if (Objects.isNull(pessoa.getEnderecoPrincipal().getTipoEndereco()) ||
                pessoa.getEnderecoPrincipal().getTipoEndereco().getValue() <= 0)
            errors.reject("Tipo Endereço inválido", "O Tipo de Endereço do Contribuinte deve ser informado");

    }

    private Boolean validaProprietarioImobiliario() {
        return this.parametroGeralService.getParamValueAsBoolean(ParametroGeralEnum.VALIDA_PROPRIETARIO_IMOBILIARIO, ModuloEnum.MODULO_TRIBUTARIO.getValue());
    }

}
