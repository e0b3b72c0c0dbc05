package br.com.ralronex.tributos.integracoes;

import br.com.ralronex.tributos.support.Api;

import java.time.LocalDate;
import java.util.Map;

import org.springframework.jdbc.core.JdbcTemplate;

/**
 * Property registers as the CIB lots read them: an urban, territorial imóvel of its own owner, with its inscription,
 * a principal segment, a street whose kind is linked to a kind of the CIB's street domain (through the link route),
 * a neighbourhood, a CEP (none when cep is null, which keeps it pendente) and a lot of 360 m². Registers are made in
 * the tables, as the other register tests do; the CIB domain of street kinds is the Receita's reference data.
 */
public final class ImoveisCib {

    private ImoveisCib() {
    }

    /** A register number no register has yet (the program numbers new registers after the highest). */
    public static long livre(JdbcTemplate jdbc) {
        return jdbc.queryForObject("select coalesce(max(cadastrogeral), 0) + 1 from tribcadastrogeral", Long.class);
    }

    public static long imovel(Api api, JdbcTemplate jdbc, long cadastro, Long cep) {
        jdbc.update("insert into tribtipologradourocib (id, descricao) select 1, 'Rua' where not exists "
                + "(select 1 from tribtipologradourocib where id = 1)");
        Long tipo = jdbc.query("select tipologradouro from tipologradouro where descricao = 'Rua CIB'",
                rs -> rs.next() ? rs.getLong(1) : null);
        if (tipo == null) {
            tipo = jdbc.queryForObject("select coalesce(max(tipologradouro), 0) + 1 from tipologradouro", Long.class);
            jdbc.update("insert into tipologradouro (tipologradouro, descricao, descricaoabreviada) values (?, 'Rua CIB', "
                    + "'R')", tipo);
            api.patch("/api/cib-tipo-logradouro/" + tipo + "/tipo-logradouro-cib", Map.of("id", 1)).ok();
        }
        long cidade = api.post("/api/cidades", Map.of("descricao", "Curitiba", "unidadeFederacao", "PR",
                "codigoIbge", 4106902, "ativa", true)).ok().path("id").asLong();
        long logradouro = api.post("/api/logradouros", Map.of("cidade", Map.of("id", cidade),
                "descricao", "Rua do Cadastro " + cadastro, "tipoLogradouro", Map.of("id", tipo))).ok().path("id")
                .asLong();
        long bairro = jdbc.queryForObject("select coalesce(max(idkey), 0) + 1 from bairro", Long.class);
        jdbc.update("insert into bairro (idkey, bairro, descricao, cidade) values (?, ?, 'Centro', ?)", bairro, bairro,
                cidade);

        long pessoa = api.post("/api/pessoa", Map.of("nome", "Proprietário " + cadastro, "cnpjCpf", cpf(cadastro))).ok()
                .path("id").asLong();
        long id = jdbc.queryForObject("select coalesce(max(idkey), 0) + 1000 from tribcadastrogeral", Long.class);
        jdbc.update("insert into tribcadastrogeral (idkey, tipocadastro, cadastrogeral, pessoa, exclusaologica, englobado,"
                + " datainclusao, logradouro_idkey, bairro_idkey, cep) values (?, 1, ?, ?, 'N', 'N', ?, ?, ?, ?)", id,
                cadastro, pessoa, LocalDate.now(), logradouro, bairro, cep);
        jdbc.update("insert into tribcadastroimobiliario (tribcadastrogeral_idkey, tipocadastro, cadastrogeral,"
                + " inscricaocadastral, tipoimovel, cibstatusintegracao, naoenviarcib, arealote, areautillote, areacomum,"
                + " areaprivativa, areatotalconstruida) values (?, 1, ?, ?, 'T', 1, 'N', 360, 360, 0, 0, 0)", id,
                cadastro, "01.02." + cadastro);
        jdbc.update("insert into tribimobiliariosegmento (idkey, sequencia, principal, tipocadastro, cadastrogeral,"
                + " tribcadastroimobiliario_idkey, areaconstruida, areacoberta, areadescoberta) select"
                + " coalesce(max(idkey), 0) + 1, 1, 'S', 1, ?, ?, 0, 0, 0 from tribimobiliariosegmento", cadastro, id);
        return id;
    }

    /** A valid CPF made from the register's number. */
    private static String cpf(long numero) {
        StringBuilder cpf = new StringBuilder(String.format("%09d", numero));
        for (int digito = 0; digito < 2; digito++) {
            int soma = 0;
            for (int i = 0; i < cpf.length(); i++) {
                soma += (cpf.charAt(i) - '0') * (cpf.length() + 1 - i);
            }
            cpf.append(soma % 11 < 2 ? 0 : 11 - soma % 11);
        }
        return cpf.toString();
    }
}
