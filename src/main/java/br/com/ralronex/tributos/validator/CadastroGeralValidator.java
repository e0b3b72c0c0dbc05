/*
 * Static checks for a CadastroGeral that add global errors to a Spring Errors object passed in by
 * the caller. The class holds no state and cannot be instantiated. Callers choose which checks to
 * run and pass in parameter values they have already read, such as whether the CEP is required and
 * the maximum code length. The correspondence address checks run together only when the carnê
 * anual goes to that address.
 */
package br.com.ralronex.tributos.validator;

import br.com.ralronex.tributos.domain.CadastroGeral;
import br.com.ralronex.tributos.domain.Proprietario;

import com.google.common.base.Strings;

import java.util.List;

import org.springframework.validation.Errors;

public final class CadastroGeralValidator {

    private CadastroGeralValidator() {}

    /**
     * validaCepCadastro is unboxed, so it must be non-null. An error is added only when the flag
     * is true and cep is null.
     */
    public static void validaCepCadastro(Errors errors, Long cep, Boolean validaCepCadastro) {
        if (validaCepCadastro && cep == null) {
            errors.reject("CEP nulo", "Valor do CEP não pode ser nulo.");
        }
    }

    /**
     * All five checks run even after one fails, so every missing field is reported at once.
     * Guava's isNullOrEmpty treats null and "" alike but accepts blank text.
     */
    public static void validaEnderecoEntregaCarneAnual(Errors errors, CadastroGeral cadastroGeral) {
        if (cadastroGeral.getEnderecoEntregaCarneAnual()) {
            validaEnderecoCorrespondencia(errors, cadastroGeral);
            validaNumeroCorrespondencia(errors, cadastroGeral);
            validaBairroCorrespondencia(errors, cadastroGeral);
            validaCepCorrespondencia(errors, cadastroGeral);
            validaCidadeCorrespondencia(errors, cadastroGeral);
        }
    }

    /**
     * Only owners marked principal are compared with the cadastro's pessoa. findFirst caps the
     * result at one error however many of them differ.
     */
    public static void validaPessoaIgualProprietarioPrincipal(Errors errors, CadastroGeral cadastroGeral) {
        cadastroGeral.getProprietarios()
            .stream()
            .filter(proprietario -> proprietario.getPrincipal() && !proprietario.getPessoa().equals(cadastroGeral.getPessoa()))
            .findFirst().ifPresent(proprietario -> errors.reject("Pessoa incorreta", "A pessoa do cadastro geral deve ser a mesma marcada como principal nos proprietários."));
    }

    /**
     * An empty list has no principal owner, so it also raises this error.
     */
    public static void validaProprietarioPrincipal(Errors errors, List<Proprietario> proprietarios) {
        if (proprietarios.stream().noneMatch(Proprietario::getPrincipal)) {
            errors.reject("Proprietário principal não informado.", "Informar o proprietário principal.");
        }
    }

    /**
     * Counts the decimal characters of the code. With a limit of 5, code 123456 has 6 characters
     * and fails. A negative code's minus sign also counts.
     */
    public static void validaTamanhoCadastroGeral(Errors errors, Long cadastroGeral, Long tamanhoCadastroGeral) {
        if (cadastroGeral.toString().length() > tamanhoCadastroGeral) {
            errors.reject("Tamanho do Cadastro Geral inválido", "O código do cadastro ultrapassa a quantidade de digitos permitido.");
        }
    }

    private static void validaCidadeCorrespondencia(Errors errors, CadastroGeral cadastroGeral) {
        if (Strings.isNullOrEmpty(cadastroGeral.getCidadeUfCorrespondencia())) {
            errors.reject("Cidade/UF Correspondência Nulo", "Informe o campo Cidade/UF correspondência.");
        }
    }

    private static void validaCepCorrespondencia(Errors errors, CadastroGeral cadastroGeral) {
        if (Strings.isNullOrEmpty(cadastroGeral.getCepCorrespondencia())) {
            errors.reject("CEP Correspondência Nulo", "Informe o campo CEP correspondência.");
        }
    }

    private static void validaBairroCorrespondencia(Errors errors, CadastroGeral cadastroGeral) {
        if (Strings.isNullOrEmpty(cadastroGeral.getBairroCorrespondencia())) {
            errors.reject("Bairro Correspondência Nulo", "Informe o campo bairro correspondência.");
        }
    }

    private static void validaNumeroCorrespondencia(Errors errors, CadastroGeral cadastroGeral) {
        if (Strings.isNullOrEmpty(cadastroGeral.getNumeroCorrespondencia())) {
            errors.reject("Número Correspondência Nulo", "Informe o campo número correspondência.");
        }
    }

    private static void validaEnderecoCorrespondencia(Errors errors, CadastroGeral cadastroGeral) {
        if (Strings.isNullOrEmpty(cadastroGeral.getEnderecoCorrespondencia())) {
            errors.reject("Endereço Correspondência Nulo", "Informe o campo endereço correspondência.");
        }
    }

}
