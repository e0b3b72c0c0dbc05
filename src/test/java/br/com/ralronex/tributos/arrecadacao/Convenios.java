/*
 * Makes bank convênios for the tests through the REST API and writes a generated client
 * certificate into the entity's Pix parameters. salvar creates the bank when it is missing, then a
 * new agency numbered from a shared counter and an account of the entity, and posts the convênio
 * with zero tolerances merged with the caller's extras; novo is salvar that must succeed.
 * certificado stands apart: it builds an RSA key pair and a self-signed certificate, packs them as
 * PKCS#12 and stores the bytes.
 */
package br.com.ralronex.tributos.arrecadacao;

import br.com.ralronex.tributos.support.Api;

import com.fasterxml.jackson.databind.JsonNode;

import java.io.ByteArrayOutputStream;
import java.math.BigInteger;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.KeyStore;
import java.security.cert.X509Certificate;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

import org.bouncycastle.asn1.x500.X500Name;
import org.bouncycastle.cert.jcajce.JcaX509CertificateConverter;
import org.bouncycastle.cert.jcajce.JcaX509v3CertificateBuilder;
import org.bouncycastle.operator.jcajce.JcaContentSignerBuilder;
import org.springframework.jdbc.core.JdbcTemplate;

/** Bank convênios of the tests: each on a new account of a new agency of the bank (made when missing). */
final class Convenios {

    /**
     * Shared by every call in the JVM: incrementAndGet makes the first agency 1001 and each later
     * one distinct, even when tests run in parallel.
     */
    private static final AtomicInteger AGENCIAS = new AtomicInteger(1000);

    private Convenios() {
    }

    /** Saves the convênio of the bank with these extra fields; the answer as it came. */
    static Api.Response salvar(Api api, long entidade, long banco, String nomeBanco, String descricao,
            Map<String, Object> extras) {
        // json() is used rather than ok(), so a missing bank does not fail the call; its absent id
        // leads to creating it.
        if (api.get("/api/bancos/" + banco).json().path("id").isMissingNode()) {
            api.post("/api/bancos", Map.of("id", banco, "descricao", nomeBanco)).ok();
        }
        JsonNode agencia = api.post("/api/agencia", Map.of("banco", Map.of("id", banco), "agencia",
                String.valueOf(AGENCIAS.incrementAndGet()), "nomeAgencia", "Centro")).ok();
        JsonNode conta = api.post("/api/contas-bancarias", Map.of("entidade", entidade, "agencia",
                Map.of("id", agencia.path("id").asLong()), "conta", "12345", "descricao", "Arrecadação " + nomeBanco)).ok();
        Map<String, Object> convenio = new HashMap<>();
        convenio.put("entidade", entidade);
        convenio.put("descricao", descricao);
        convenio.put("tipoCodigoBarras", 1);
        convenio.put("contaBancaria", Map.of("id", conta.path("id").asLong()));
        convenio.put("banco", Map.of("id", banco));
        convenio.put("maximaDiferencaValor", 0);
        convenio.put("maximaDiferencaPercentual", 0);
        convenio.put("descontoMaximoPermitido", 0);
        // Extras are applied last, so they override the defaults set above.
        convenio.putAll(extras);
        return api.post("/api/convenios", convenio);
    }

    /** A new convênio of the bank with these extra fields (saved). */
    static JsonNode novo(Api api, long entidade, long banco, String nomeBanco, String descricao,
            Map<String, Object> extras) {
        return salvar(api, entidade, banco, nomeBanco, descricao, extras).ok();
    }

    /** The entity's client certificate for a bank (a PKCS#12 made here, password "senha") in these Pix parameter columns. */
    static void certificado(JdbcTemplate jdbc, long entidade, String arquivo, String nome, String senha) throws Exception {
        KeyPair chaves = KeyPairGenerator.getInstance("RSA").generateKeyPair();
        X500Name titular = new X500Name("CN=MUNICIPIO DE TESTE");
        long agora = System.currentTimeMillis();
        // Subject and issuer are the same name, so the certificate is self-signed; its serial is
        // the current millisecond and it is valid from one day (86,400,000 ms) before now to one
        // day after.
        X509Certificate certificado = new JcaX509CertificateConverter().getCertificate(new JcaX509v3CertificateBuilder(
                titular, BigInteger.valueOf(agora), new Date(agora - 86_400_000L), new Date(agora + 86_400_000L), titular,
                chaves.getPublic()).build(new JcaContentSignerBuilder("SHA256withRSA").build(chaves.getPrivate())));
        KeyStore loja = KeyStore.getInstance("PKCS12");
        // Loading with nulls initialises an empty store, which KeyStore requires before
        // setKeyEntry.
        loja.load(null, null);
        loja.setKeyEntry("banco", chaves.getPrivate(), "senha".toCharArray(), new X509Certificate[] {certificado});
        ByteArrayOutputStream pfx = new ByteArrayOutputStream();
        // The key and the store share the literal password "senha"; the senha argument only names
        // the column that receives that text.
        loja.store(pfx, "senha".toCharArray());
        // Column names are formatted in, each reused through %1$s to %3$s, while entity and file
        // bytes are bound; when the entity already has a row, only these three columns are
        // replaced. The stored file name is always 'banco.pfx'.
        jdbc.update(String.format("insert into tribparametropix (entidade, %1$s, %2$s, %3$s) values (?, ?, 'banco.pfx', 'senha')"
                + " on conflict (entidade) do update set %1$s = excluded.%1$s, %2$s = excluded.%2$s, %3$s = excluded.%3$s",
                arquivo, nome, senha), entidade, pfx.toByteArray());
    }
}
