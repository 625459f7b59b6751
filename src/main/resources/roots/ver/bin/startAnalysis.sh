#!/bin/sh
# Analysis pipeline of this installation (bin/ of the app version's install directory). Every
# starter runs it: the LOCAL starter in the analysis folder with that folder as argument, a DRMAA
# job in the analysis folder with the install directory as argument, and the SSH session over ssh
# with the analysis folder as argument. It writes outputs/result.txt into the analysis folder
# (the analysis's name, workflow and samples from AnalysisData.json). When the analysis names a
# sample's VCF file (annotator.input.variants.file), its variants become the variome of the sample
# in the analysis: <install directory>/decisionsupport/variomes/<sample id>_<analysis id>/
# variants.vcf ("s" before a sample id that starts with a digit), with the header lines
# ##variome.<setting>=<value> that describe it, and their QC statistics qc/qc_stats.txt in the
# analysis folder. This pipeline calls no variants from BAM files: an analysis of BAM files (other
# than metagenomics and CNV baselines) gets an empty variome for each of its samples, and
# result.txt says so. A metagenomics analysis classifies the reads of its samples' BAM files (the
# read set file analysis.input.readset.file) by the sequences of the FASTA files of its databases
# (analysis.metagenomics.db.dir, a FASTA file or a folder of them): a read of at least the
# module's minimum length (metagenomics.min.read.length) counts for the one database sequence
# that contains its bases, else as unclassified. The read counts of each sample by sequence name
# go to outputs/MetagenomicsActor-00/result.txt and result.html. When enable.ws.status.updater is
# true it reports the analysis's status (started, then completed or failed) and that of each module
# of its workflow to the server as the pipeline does: POST <kepler.statusupdate.endpoint of
# server/server.properties>/rest/wsVerRest/updateAnalysisStatus (when the analysis has no
# enable.ws.status.updater, runWebService of server/version.properties decides).
set -e
install_dir=$(cd "$(dirname "$0")/.." && pwd)
if [ ! -f AnalysisData.json ]; then
	cd "$1"
fi

# The string value of a key of AnalysisData.json (one "key" : "value" a line).
value() {
	sed -n "s/^ *\"$1\" : \"\(.*\)\",\{0,1\} *$/\1/p" AnalysisData.json | head -n 1
}

analysis_dir=$(value analysisDirPath)
[ -n "$analysis_dir" ] || analysis_dir=$(pwd)

# Whether to report the status: enable.ws.status.updater, else (an analysis whose parameters leave
# it out, as metagenomics ones) runWebService of server/version.properties, as the analyzers set it.
updater=$(value enable.ws.status.updater)
[ -n "$updater" ] || updater=$(sed -n 's/^runWebService=\(.*\)$/\1/p' "$install_dir/server/version.properties" | tr -d '\r' | tr A-Z a-z)

# The modules of the workflow, by their ini names without .ini (from workflowJson).
modules=$(grep -o 'iniName\\":\\"[^\\]*\.ini' AnalysisData.json | sed 's/.*"//; s/\.ini$//')

# Reports the status of the analysis and of its modules: pid status, module status, percentage.
report() {
	[ "$updater" = "true" ] || return 0
	endpoint=$(sed -n 's/^kepler\.statusupdate\.endpoint=\(.*\)$/\1/p' "$install_dir/server/server.properties" | tr -d '\r')
	statuses=$(for module in $modules; do
		printf '{"name":"%s","status":"%s","percentage":%s}\n' "$module" "$2" "$3"
	done | paste -sd, -)
	curl -s -o /dev/null -X POST -H "Content-Type: application/json" \
		-d "{\"dir\":\"$analysis_dir\",\"pid\":\"$$\",\"pidStatus\":\"$1\",\"modules\":[$statuses]}" \
		"$endpoint/rest/wsVerRest/updateAnalysisStatus" || echo "Status update to $endpoint failed"
}

trap 'report failed failed 0' EXIT
mkdir -p outputs
report started started 0

application_type=$(value applicationType)
analysis_id=$(value analysis.analysis.id)

# Writes the variome of a sample (its id, $1) in the analysis: the header and records of the VCF
# file $2, or with no file a variome without variants.
write_variome() {
	case "$1" in
		[0-9]*) table="s${1}_$analysis_id" ;;
		*) table="${1}_$analysis_id" ;;
	esac
	case "$application_type" in
		TUMOR_NORMAL_SEQUENCING) type=Somatic ;;
		GENETIC_DISEASE_SCREENER_RESEQUENCEING) type=GeneticDisease ;;
		ANEUPLOIDY_RESEQUENCING) type=Aneuploidy ;;
		*) type=Germline ;;
	esac
	variome="$install_dir/decisionsupport/variomes/$table"
	mkdir -p "$variome"
	{
		if [ -n "$2" ]; then grep '^##' "$2" || true; else echo '##fileformat=VCFv4.1'; fi
		echo "##variome.sampleId=$1"
		echo "##variome.analysisId=$analysis_id"
		echo "##variome.type=$type"
		echo "##variome.annotationSources=$(value analysis.annotation.sources)"
		if [ -n "$2" ]; then grep -v '^##' "$2"; else printf '#CHROM\tPOS\tID\tREF\tALT\tQUAL\tFILTER\tINFO\n'; fi
	} > "$variome/variants.vcf"
	echo "Wrote the variome $variome"
}

# The read bases of each read of a BAM file ($1), one read a line: BGZF blocks are gzip members,
# and each record of the uncompressed BAM holds its bases 4 bits each after the name and CIGAR.
read_bases() {
	gzip -dc "$1" | perl -e 'binmode STDIN; local $/; my $b = <STDIN>;
		my $p = 8 + unpack("x4 V", $b); my $refs = unpack("V", substr($b, $p, 4)); $p += 4;
		$p += 8 + unpack("V", substr($b, $p, 4)) for 1 .. $refs;
		while ($p + 36 <= length $b) {
			my ($size, $name, $cigar, $length) = unpack("V x8 C x3 v x2 V", substr($b, $p, 24));
			my $bases = unpack("H*", substr($b, $p + 36 + $name + 4 * $cigar, ($length + 1) >> 1));
			$bases =~ tr/0-9a-f/=ACMGRSVTWYHKDBN/;
			print substr($bases, 0, $length), "\n";
			$p += 4 + $size;
		}'
}

vcf=$(value annotator.input.variants.file)
if [ -n "$vcf" ]; then
	write_variome "$(value analysis.sample.id)" "$vcf"
	# The QC statistics of the sample's variants (qc/qc_stats.txt): homozygous and heterozygous
	# SNVs, MNVs and indels, by the genotype of the first sample.
	mkdir -p qc
	grep -v '^#' "$vcf" | awk -F '\t' '{
		gt = $10; sub(/:.*/, "", gt); zygosity = (gt == "1/1" || gt == "1|1") ? "numHz" : "numHet"
		kind = length($4) == length($5) ? (length($4) == 1 ? "Snvs" : "Mnvs") : "Indels"
		count[zygosity kind]++
	} END { for (key in count) print key "=" count[key] }' > qc/qc_stats.txt
elif [ "$application_type" = METAGENOMICS ]; then
	results=outputs/MetagenomicsActor-00
	mkdir -p "$results"
	database=$(value analysis.metagenomics.db.dir)
	min_length=$(sed -n 's/.*\\"key\\":\\"metagenomics\.min\.read\.length\\",\\"value\\":\\"\([0-9]*\)\\".*/\1/p' AnalysisData.json)
	# The database sequences, then each sample of the read set file as a line "#sample TAB <name>"
	# followed by the bases of its reads.
	{
		if [ -n "$database" ]; then
			find "$database" -type f \( -name '*.fasta' -o -name '*.fa' \) -exec cat {} +
		fi
		while IFS="$(printf '\t')" read -r sample library number bam; do
			printf '#sample\t%s\n' "$sample"
			read_bases "$bam"
		done < "$(value analysis.input.readset.file)"
	} | awk -F '\t' -v min="${min_length:-0}" -v out="$results" '
		function html(s) { gsub(/&/, "\\&amp;", s); gsub(/</, "\\&lt;", s); gsub(/>/, "\\&gt;", s); return s }
		$1 == "#sample" { sample = $2; if (!(sample in total)) { total[sample] = 0; samples[++sampleCount] = sample }; next }
		sample == "" && /^>/ { name[++sequences] = substr($0, 2); sub(/[ \t].*/, "", name[sequences]); next }
		sample == "" { bases[sequences] = bases[sequences] toupper($0); next }
		length($0) >= min {
			hits = 0
			for (i = 1; i <= sequences; i++) if (index(bases[i], $0)) { hits++; hit = i }
			taxon = hits == 1 ? name[hit] : "Unclassified"
			if (!(taxon in found)) { found[taxon] = 1; taxa[++taxonCount] = taxon }
			count[taxon, sample]++; total[sample]++
		}
		END {
			line = "Sequence"; row = "<tr><th>Sequence</th>"
			for (s = 1; s <= sampleCount; s++) { line = line "\t" samples[s]; row = row "<th>" html(samples[s]) "</th>" }
			print line > (out "/result.txt")
			print "<html><head><title>Metagenomics result</title></head><body><table>" > (out "/result.html")
			print row "</tr>" > (out "/result.html")
			for (t = 1; t <= taxonCount + 1; t++) {
				taxon = t <= taxonCount ? taxa[t] : "Reads"
				line = taxon; row = "<tr><td>" html(taxon) "</td>"
				for (s = 1; s <= sampleCount; s++) {
					n = t <= taxonCount ? count[taxon, samples[s]] + 0 : total[samples[s]]
					line = line "\t" n; row = row "<td>" n "</td>"
				}
				print line > (out "/result.txt")
				print row "</tr>" > (out "/result.html")
			}
			print "</table></body></html>" > (out "/result.html")
		}'
	echo "Wrote $(pwd)/$results/result.html"
elif [ "$application_type" != CNV_BASELINE ]; then
	for sample_id in $(sed -n 's/^ *"sampleIds" : \[\(.*\)\],\{0,1\} *$/\1/p' AnalysisData.json | tr -d '",'); do
		write_variome "$sample_id" ""
	done
	note="No variants called: this pipeline calls no variants from BAM files"
	echo "$note"
fi

{
	echo "Analysis folder: $(pwd)"
	[ -z "$note" ] || echo "$note"
	grep -E '"(analysisName|workflowName|applicationType|sampleIds|sampleNames)"' AnalysisData.json
	echo "Finished: $(date)"
} > outputs/result.txt
echo "Wrote $(pwd)/outputs/result.txt"
trap - EXIT
report completed completed 100
