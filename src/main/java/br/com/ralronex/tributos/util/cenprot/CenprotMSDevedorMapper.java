/*
 * Converts the people linked to a Documento into CENPROT debtor records (DevedorEnviar). The list
 * method sorts the DocumentoPessoa entries so principal ones come first. Each entry is then
 * validated: the person, the CPF/CNPJ and the principal address with its street, CEP,
 * neighbourhood, city and UF. Valid entries get their mandatory fields built, and optional fields
 * (complement, principal flag, phone, email) are set only when present. Every text field is cut to
 * a fixed length. Any missing mandatory value throws IllegalArgumentException, which ends the
 * whole list conversion.
 */
package br.com.ralronex.tributos.util.cenprot;

import br.com.ralronex.tributos.domain.Bairro;
import br.com.ralronex.tributos.domain.Cidade;
import br.com.ralronex.tributos.domain.Documento;
import br.com.ralronex.tributos.domain.DocumentoPessoa;
import br.com.ralronex.tributos.domain.EnderecoPessoa;
import br.com.ralronex.tributos.domain.Logradouro;
import br.com.ralronex.tributos.domain.Pessoa;
import br.com.ralronex.tributos.domain.UnidadeFederacao;
import br.com.ralronex.tributos.integration.cenprotms.generated.DevedorEnviar;

import java.util.Comparator;
import java.util.List;
import java.util.Optional;
import java.util.function.Function;

/**
 * Mapper para converter entidades de domínio relacionadas a devedores
 * para o formato esperado pelo webservice CENPROT
 */
public class CenprotMSDevedorMapper {

    private CenprotMSDevedorMapper() {
        // classe utilitária
    }

    /**
     * Sent as the address number when the stored number is null or blank.
     */
    private static final String SEM_NUMERO = "S/N";
    private static final String SIM = "S";
    private static final String NAO = "N";
    /**
     * Codes written to documentoTipo: "1" for CPF and "2" for CNPJ, chosen by
     * determinarTipoDocumento.
     */
    private static final String TIPO_CPF_CODIGO = "1";
    private static final String TIPO_CNPJ_CODIGO = "2";
    /**
     * A document counts as a CNPJ only when it has exactly 14 digits after non-digits are removed.
     * Any other length is coded as CPF.
     */
    private static final int TAMANHO_CNPJ = 14;
    private static final String REGEX_NAO_DIGITOS = "\\D";

    /**
     * Maximum lengths of the CENPROT fields. Longer values are cut by truncar without any warning
     * or error.
     */
    private static final int TAM_NOME = 100;
    private static final int TAM_DOCUMENTO = 14;
    private static final int TAM_ENDERECO = 100;
    private static final int TAM_NUMERO = 10;
    private static final int TAM_COMPLEMENTO = 50;
    private static final int TAM_CEP = 8;
    private static final int TAM_BAIRRO = 20;
    private static final int TAM_MUNICIPIO = 50;
    private static final int TAM_UF = 2;
    private static final int TAM_FONE = 40;
    private static final int TAM_EMAIL = 100;

    /**
     * Converte um Documento completo em uma lista de DevedorEnviar,
     * extraindo todas as pessoas associadas ao documento (principal primeiro)
     *
     * @param documento O documento que contém informações do devedor
     * @return Lista de DevedorEnviar mapeado
     */
    public static List<DevedorEnviar> toDevedorEnviarList(Documento documento) {
        // The sort key is 0 when principal is TRUE and 1 when it is false or null. Java's stream
        // sort is stable, so equal keys keep their order: [B(false), A(true), C(null)] becomes [A,
        // B, C].
        return documento.getDocumentoPessoas()
                .stream()
                .sorted(Comparator.comparing(dp -> dp.getPrincipal() != null && dp.getPrincipal() ? 0 : 1))
                .map(CenprotMSDevedorMapper::toDevedorEnviar)
                .toList();
    }

    /**
     * Converte um DocumentoPessoa em um DevedorEnviar,
     * extraindo os dados da pessoa associada
     *
     * @param documentoPessoa DocumentoPessoa que contém informações do devedor
     * @return DevedorEnviar mapeado
     */
    private static DevedorEnviar toDevedorEnviar(DocumentoPessoa documentoPessoa) {
        var pessoa = documentoPessoa.getPessoa();

        // A missing person fails at once, before its address is read.
        if (pessoa == null) {
            throw new IllegalArgumentException("Não é possível mapear DevedorEnviar: Pessoa é nula");
        }

        var endereco = pessoa.getEnderecoPrincipal();
        // Validation must come before criarDevedorComDadosObrigatorios. That method dereferences
        // the street, CEP, neighbourhood, city and UF with no null checks of its own.
        validarCamposObrigatorios(pessoa, endereco);

        DevedorEnviar devedorEnviar = criarDevedorComDadosObrigatorios(pessoa, endereco);
        preencherDadosOpcionais(devedorEnviar, documentoPessoa, pessoa, endereco);

        return devedorEnviar;
    }

    private static DevedorEnviar criarDevedorComDadosObrigatorios(Pessoa pessoa, EnderecoPessoa endereco) {
        DevedorEnviar devedorEnviar = new DevedorEnviar();

        devedorEnviar.setNome(truncar(pessoa.getNome(), TAM_NOME));
        // The type is judged from the raw value, and the value sent is the digit-only form.
        // "12.345.678/0001-90" becomes "12345678000190" with 14 digits, so the code is "2".
        // "123.456.789-01" gives 11 digits, so the code is "1".
        devedorEnviar.setDocumentoTipo(determinarTipoDocumento(pessoa.getCnpjCpf()));
        // A digit string longer than 14 loses its trailing digits here.
        devedorEnviar.setDocumento(truncar(limparDocumento(pessoa.getCnpjCpf()), TAM_DOCUMENTO));
        devedorEnviar.setEndereco(truncar(endereco.getLogradouro().getDescricao(), TAM_ENDERECO));
        devedorEnviar.setNumero(truncar(obterNumeroOuPadrao(endereco), TAM_NUMERO));
        // The CEP's string form is stripped of non-digits, then cut to 8. "01310-100" becomes
        // "01310100".
        devedorEnviar.setCep(truncar(limparCep(endereco.getCep().toString()), TAM_CEP));
        devedorEnviar.setBairro(truncar(endereco.getBairro().getDescricao(), TAM_BAIRRO));
        devedorEnviar.setMunicipio(truncar(endereco.getCidade().getDescricao(), TAM_MUNICIPIO));
        devedorEnviar.setUf(truncar(endereco.getUnidadeFederacao().getUnidadeFederacao(), TAM_UF));

        return devedorEnviar;
    }

    /**
     * Fields whose source is missing or blank are left unset on the DevedorEnviar.
     */
    private static void preencherDadosOpcionais(DevedorEnviar devedorEnviar, DocumentoPessoa documentoPessoa, Pessoa pessoa, EnderecoPessoa endereco) {
        preencherComplemento(devedorEnviar, endereco);
        preencherPrincipal(devedorEnviar, documentoPessoa);
        preencherContato(devedorEnviar, pessoa);
    }

    private static void preencherComplemento(DevedorEnviar devedorEnviar, EnderecoPessoa endereco) {
        if (isStringValida(endereco.getComplemento())) {
            devedorEnviar.setComplemento(truncar(endereco.getComplemento(), TAM_COMPLEMENTO));
        }
    }

    private static void preencherPrincipal(DevedorEnviar devedorEnviar, DocumentoPessoa documentoPessoa) {
        // A null flag leaves principal unset. true is sent as "S" and false as "N".
        Optional.ofNullable(documentoPessoa.getPrincipal()).ifPresent(
                principal -> devedorEnviar.setPrincipal(principal ? SIM : CenprotMSDevedorMapper.NAO)
        );
    }

    private static void preencherContato(DevedorEnviar devedorEnviar, Pessoa pessoa) {
        // Without a principal contact, neither phone nor email is sent. The phone comes only from
        // the mobile number.
        Optional.ofNullable(pessoa.getContatoPrincipal())
                .ifPresent(contato -> {
                    java.util.Optional.ofNullable(contato.getTelefoneCelular())
                            .filter(CenprotMSDevedorMapper::isStringValida)
                            .ifPresent(fone -> devedorEnviar.setFone(truncar(fone, TAM_FONE)));
                    java.util.Optional.ofNullable(contato.getEmail())
                            .filter(CenprotMSDevedorMapper::isStringValida)
                            .ifPresent(email -> devedorEnviar.setEmail(truncar(email, TAM_EMAIL)));
                });
    }

    private static String obterNumeroOuPadrao(EnderecoPessoa endereco) {
        // Blankness is checked on the trimmed value, but the untrimmed original is what gets sent.
        return isStringValida(endereco.getNumero()) ? endereco.getNumero() : SEM_NUMERO;
    }

    /**
     * Valida se todos os dados obrigatórios da pessoa e seu endereço principal estão presentes
     *
     * @param pessoa A pessoa a ser validada
     * @param endereco O endereço principal da pessoa
     * @throws IllegalArgumentException se algum campo obrigatório estiver ausente
     */
    private static void validarCamposObrigatorios(Pessoa pessoa, EnderecoPessoa endereco) {
        validarPessoa(pessoa);
        // The name is checked in validarPessoa first, so every address error message can include a
        // non-blank debtor name.
        validarEndereco(endereco, pessoa.getNome());
    }

    private static void validarPessoa(Pessoa pessoa) {
        validarCampoTextoObrigatorio(pessoa.getNome(), "Nome do devedor é obrigatório");
        validarCampoTextoObrigatorio(pessoa.getCnpjCpf(), String.format("%s não possui CPF/CNPJ cadastrado", pessoa.getNome()));
    }

    private static void validarEndereco(EnderecoPessoa endereco, String nomeDevedor) {
        // The null-address check runs first so the later checks can call getters on endereco
        // safely.
        validarCampoObrigatorio(endereco, String.format("%s não possui endereço principal cadastrado", nomeDevedor));
        validarLogradouro(endereco, nomeDevedor);
        validarCep(endereco, nomeDevedor);
        validarBairro(endereco, nomeDevedor);
        validarCidade(endereco, nomeDevedor);
        validarUf(endereco, nomeDevedor);
    }

    private static void validarLogradouro(EnderecoPessoa endereco, String nomeDevedor) {
        validarObjetoComDescricao(endereco.getLogradouro(), Logradouro::getDescricao,
                String.format("%s não possui endereço cadastrado em seu endereço principal", nomeDevedor));
    }

    private static void validarCep(EnderecoPessoa endereco, String nomeDevedor) {
        validarCampoObrigatorio(endereco.getCep(), String.format("%s não possui CEP cadastrado em seu endereço principal", nomeDevedor));
    }

    private static void validarBairro(EnderecoPessoa endereco, String nomeDevedor) {
        validarObjetoComDescricao(endereco.getBairro(), Bairro::getDescricao,
                String.format("%s não possui bairro cadastrado em seu endereço principal", nomeDevedor));
    }

    private static void validarCidade(EnderecoPessoa endereco, String nomeDevedor) {
        validarObjetoComDescricao(endereco.getCidade(), Cidade::getDescricao,
                String.format("%s não possui cidade cadastrada em seu endereço principal", nomeDevedor));
    }

    private static void validarUf(EnderecoPessoa endereco, String nomeDevedor) {
        validarObjetoComDescricao(endereco.getUnidadeFederacao(), UnidadeFederacao::getUnidadeFederacao,
                String.format("%s não possui UF cadastrada em seu endereço principal", nomeDevedor));
    }

    private static void validarCampoObrigatorio(Object campo, String mensagemErro) {
        if (campo == null) {
            throw new IllegalArgumentException(mensagemErro);
        }
    }

    private static void validarCampoTextoObrigatorio(String campo, String mensagemErro) {
        if (!isStringValida(campo)) {
            throw new IllegalArgumentException(mensagemErro);
        }
    }

    private static <T> void validarObjetoComDescricao(T objeto, Function<T, String> extrator, String mensagemErro) {
        // A null object and a blank description both fail with the same message.
        if (objeto == null || !isStringValida(extrator.apply(objeto))) {
            throw new IllegalArgumentException(mensagemErro);
        }
    }

    /**
     * Verifica se uma string não é nula, vazia ou composta apenas por espaços
     */
    private static boolean isStringValida(String valor) {
        return valor != null && !valor.trim().isEmpty();
    }

    /**
     * Determina o tipo de documento baseado na quantidade de dígitos
     * CPF = 1, CNPJ = 2
     */
    private static String determinarTipoDocumento(String cpfCnpj) {
        // A null document is coded as CPF. In toDevedorEnviar, validation has already rejected a
        // blank CPF/CNPJ by this point.
        if (cpfCnpj == null) {
            return TIPO_CPF_CODIGO;
        }
        String documentoLimpo = cpfCnpj.replaceAll(REGEX_NAO_DIGITOS, "");
        return documentoLimpo.length() == TAMANHO_CNPJ ? TIPO_CNPJ_CODIGO : TIPO_CPF_CODIGO;
    }

    /**
     * Limpa o documento removendo caracteres especiais
     */
    private static String limparDocumento(String documento) {
        // Returns an empty string for null instead of null.
        return documento != null ? documento.replaceAll(REGEX_NAO_DIGITOS, "") : "";
    }

    /**
     * Limpa o CEP removendo caracteres especiais
     */
    private static String limparCep(String cep) {
        return cep != null ? cep.replaceAll(REGEX_NAO_DIGITOS, "") : "";
    }

    /**
     * Trunca um valor ao tamanho máximo informado. Retorna null quando o valor é null.
     * Usado para enquadrar os campos textuais aos limites do CENPROT.
     */
    private static String truncar(String valor, int tamanhoMaximo) {
        if (valor == null) {
            return null;
        }
        // Keeps the first tamanhoMaximo characters. "Jardim das Flores Norte" (23 characters) with
        // TAM_BAIRRO 20 becomes "Jardim das Flores No".
        return valor.length() > tamanhoMaximo ? valor.substring(0, tamanhoMaximo) : valor;
    }
}
